/*
 * Puts SoLoader in test mode before MyApp's own onCreate runs, then calls Fresco.initialize a
 * second time with a heap-buffer config, so the image pipeline the app later uses is built from
 * that config.
 */
package music.video.maker;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * The host's application: Fresco's SoLoader has no native library folder under Robolectric, and
 * Fresco's default native-memory buffers need libimagepipeline.so, built for Android's ABIs only,
 * so its fetches never end on the JVM. Fresco is initialized again on Java-heap buffers.
 */
public class TestApp extends MyApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }
}
