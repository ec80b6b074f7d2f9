package com.dorrarex.SDK;

import java.util.Map;

/**
 * What the end card asks for: the call to action, a share (keys url, title, desc, thumbImage) and
 * closing the ad.
 */
public interface AdFragmentListener {
    void onDownload();

    void onShare(Map media);

    void onClose();
}
