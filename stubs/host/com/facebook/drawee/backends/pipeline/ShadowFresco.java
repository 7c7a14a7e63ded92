// Stands in for Fresco.initialize(Context) under the Robolectric host, which has none of Fresco's native libraries.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.util.Log;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Fresco.class)
public class ShadowFresco {

    /**
     * The default setup fails here twice: SoLoader's init needs the app's native library folder
     * (the host leaves it unset), and the pipeline keeps images in native memory. Instead SoLoader
     * goes into its own test mode (nothing is loaded) and the pipeline runs with Fresco's own
     * switch for working without native code (Java buffers and decoders).
     */
    @Implementation
    protected static void initialize(Context context) {
        Log.i("Fresco", "Robolectric host: no native libraries, Fresco runs with its native code disabled");
        SoLoader.setInTestMode();
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(context);
        config.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(context, config.build());
    }
}
