/*
 * Adds nothing to BaseRepository, and the preview view model uses its addDisposable.
 */
package com.mitetra.wificonnect.dvr.camera.novatek.preview;

import com.mitetra.wificonnect.dvr.base.BaseRepository;

public class NovatekPreviewRepository extends BaseRepository {

}
