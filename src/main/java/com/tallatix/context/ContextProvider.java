package com.tallatix.context;

import android.content.Context;

/**
 * Context Provider interface, see example {@link LwpResourceLoader}
 */
public interface ContextProvider {
    /**
     * Supplies the Context used for download and storage-path lookups.
     */
    Context getContext();
}
