/*
 * Hands every configuration hook to one CustomGlideModule created in the constructor. Glide's
 * builder options, registry components and manifest-parsing choice therefore all come from that
 * module.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.branenia.branenia.utils.glide.CustomGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor generates for the app's AppGlideModule (CustomGlideModule):
 * Glide 4.8 finds the app module only through this class (by name). It hands the options and
 * components to CustomGlideModule and builds the app's request managers (ImageRequestManager).
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final CustomGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new CustomGlideModule();
        // Log.isLoggable guards the message, so it appears only when the "Glide" tag is set to log
        // at DEBUG level.
        if (Log.isLoggable("Glide", Log.DEBUG)) {
            Log.d("Glide", "Discovered AppGlideModule from annotation: com.branenia.branenia.utils.glide.CustomGlideModule");
        }
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Legacy manifest modules are parsed or skipped exactly as CustomGlideModule decides.
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    @NonNull
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module is excluded.
        return Collections.emptySet();
    }

    @Override
    @NonNull
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // Returns a fresh factory on each call, through which Glide creates request managers of
        // the app's own type.
        return new GeneratedRequestManagerFactory();
    }
}
