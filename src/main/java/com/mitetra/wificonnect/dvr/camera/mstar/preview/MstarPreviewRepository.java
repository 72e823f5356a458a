/*
 * An empty BaseRepository subclass with which MstarPreviewVM registers its Rx subscriptions.
 */
package com.mitetra.wificonnect.dvr.camera.mstar.preview;

import com.mitetra.wificonnect.dvr.base.BaseRepository;

public class MstarPreviewRepository extends BaseRepository {
}
