/*
 * Shows a swipeable pager of photos passed in through the intent and acts on the photo currently
 * shown. start packs the list, the starting index and three source or type codes into extras;
 * initData reads them back, fills the adapter and picks a file view model from the source code.
 * Turning pages refreshes the info bar labels, and a tap on an image slides the bars out or back
 * in. The syncPhone, delete and share handlers resolve the current page's file to a path and act
 * on it. Rotating to landscape goes fullscreen and hides the info and bottom bars; portrait
 * restores them.
 */
package com.mitetra.wificonnect.dvr.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager2.widget.ViewPager2;

import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.garsavex.libcommon.extension.LiveDataBus;
import com.garsavex.libcommon.utils.FileUtils;
import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.data.Constant;
import com.mitetra.wificonnect.dvr.data.FileManager;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.data.bean.event.FileRemoveEvent;
import com.mitetra.wificonnect.dvr.databinding.ActivityPhotoPreviewBinding;
import com.mitetra.wificonnect.dvr.ui.adapter.ImageAdapter;
import com.mitetra.wificonnect.dvr.ui.view.dialog.NoticeDialog;
import com.mitetra.wificonnect.dvr.ui.view.listener.SimpleAnimationListener;
import com.mitetra.wificonnect.dvr.util.ShareUtil;
import com.mitetra.wificonnect.dvr.util.Strings;
import com.mitetra.wificonnect.dvr.vm.AbstractFileVM;
import com.mitetra.wificonnect.dvr.vm.FileVMFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class PhotoPreviewActivity extends BaseActivity<ActivityPhotoPreviewBinding> {
    private ImageAdapter mImageAdapter;
    private AbstractFileVM fileVM;

    private ArrayList<FileDomain> fileDomains;
    /**
     * Starting page index from the intent; it is only used to set the first item shown.
     */
    int position = 0;
    private boolean isPortrait = true;
    /**
     * True while the toolbar slide runs, so showAnimation ignores taps until that slide ends.
     */
    private boolean isAnimating;
    /**
     * Source code of the files: it picks the view model, makes syncPhone use the download path for
     * device files, and is copied into the removal event.
     */
    private int from = 0;
    /**
     * Second source code: share compares it with LOCAL to pick a path, and it is copied into the
     * removal event. These defaults match the intent defaults in initData.
     */
    private int mWhereFrom = 1;
    /**
     * Not read by this screen; it is passed through unchanged into the removal event.
     */
    private int type = 1;

    /**
     * The extra keys here must match the keys initData reads, or the preview opens with default
     * values.
     */
    public static void start(Context context, ArrayList<FileDomain> files, int position, int from, int whereFrom, int type) {
        Intent intent = new Intent(context, PhotoPreviewActivity.class);
        intent.putExtra("files", files);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        intent.putExtra("whereFrom", whereFrom);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_photo_preview;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Anything other than landscape, including an undefined orientation, is treated as
        // portrait.
        int ori = newConfig.orientation;
        isPortrait = (ori != Configuration.ORIENTATION_LANDSCAPE);
        if (isPortrait) {
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Fullscreen is cleared by editing the window attributes directly, and the no-limits
            // layout flag is dropped as well, so content no longer draws under the system bars.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Landscape hides the info and bottom bars. The toolbar is only forced back on in
        // portrait; in landscape it keeps whatever visibility tapping left it with.
        mBinding.rlInfoBar.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        if (isPortrait) {
            mBinding.toolbar.setVisibility(View.VISIBLE);
        }
        mBinding.bottomBar.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        fileDomains = intent.getParcelableArrayListExtra("files");
        position = intent.getIntExtra("position", 0);
        from = intent.getIntExtra("from", 0);
        mWhereFrom = intent.getIntExtra("whereFrom", 1);
        type = intent.getIntExtra("type", 1);
        // The view model is chosen from the source code and later carries out deletions.
        fileVM = FileVMFactory.getFileVM(this, from);
        mBinding.viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // The callback is registered before the adapter and start page are set, so page selections
        // that those calls cause reach the info bar update.
        mBinding.viewPager.registerOnPageChangeCallback(mOnPageChangeCallback);
        mImageAdapter = new ImageAdapter();
        mImageAdapter.addData(fileDomains);
        mBinding.viewPager.setAdapter(mImageAdapter);
        // Only taps toggle the bars; the listener ignores every other action.
        mImageAdapter.setOnActionListener(action -> {
            if (action == ImageAdapter.OnActionListener.ACTION_TAP) {
                showAnimation();
            }
        });
        mBinding.viewPager.setCurrentItem(position);
    }

    private void showAnimation() {
        // Blocks re-entry while the toolbar slide is running, so rapid taps cannot start a second
        // toggle partway through.
        if (isAnimating) {
            return;
        }
        // Hide or show is chosen from the current visibility, so each tap flips the state.
        Animation topBarAnimation = AnimationUtils.loadAnimation(
                this,
                mBinding.toolbar.getVisibility() == View.VISIBLE ? R.anim.topbar_translate_hide : R.anim.topbar_translate_show);
        topBarAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                // Toggles by arithmetic: GONE is 8 and VISIBLE is 0, so 8 - 0 = 8 hides the bar
                // and 8 - 8 = 0 shows it. INVISIBLE (4) would stay 4.
                mBinding.toolbar.setVisibility(View.GONE - mBinding.toolbar.getVisibility());
            }
        });
        mBinding.toolbar.startAnimation(topBarAnimation);
        // In landscape only the toolbar animates, because onConfigurationChanged has already
        // hidden the bottom and info bars.
        if (!isPortrait) {
            return;
        }
        //底部bar动画
        Animation bottomBarAnimation = AnimationUtils.loadAnimation(
                this,
                mBinding.bottomBar.getVisibility() == View.VISIBLE ? R.anim.bottombar_translate_hide : R.anim.bottombar_translate_show);
        bottomBarAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBinding.bottomBar.setVisibility(View.GONE - mBinding.bottomBar.getVisibility());
            }
        });
        mBinding.bottomBar.startAnimation(bottomBarAnimation);

        Animation infoBarAnimation = AnimationUtils.loadAnimation(
                this,
                mBinding.rlInfoBar.getVisibility() == View.VISIBLE ? R.anim.view_alpha_hide : R.anim.view_alpha_show);
        infoBarAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBinding.rlInfoBar.setVisibility(View.GONE - mBinding.rlInfoBar.getVisibility());
            }
        });
        mBinding.rlInfoBar.startAnimation(infoBarAnimation);
    }

    private ViewPager2.OnPageChangeCallback mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Each page reads its width, height, time and size from the same list the adapter was
            // filled with, so the page positions must line up with that list.
            mBinding.tvResolution.setText(String.format(Locale.ENGLISH, "%d*%d",
                    fileDomains.get(position).width, fileDomains.get(position).height));
            mBinding.tvName.setText(fileDomains.get(position).time);
            mBinding.tvSize.setText(Strings.readableFileSize(fileDomains.get(position).size));
            // Share is offered only when FileManager.checkDownload returns true for the file's
            // name.
            if (FileManager.checkDownload(fileDomains.get(position).name)) {
                mBinding.tvShare.setVisibility(View.VISIBLE);
            } else {
                mBinding.tvShare.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }
    };

    public void syncPhone(View view) {
        // Acts on the page now showing, not on the start position.
        FileDomain domain = fileDomains.get(mBinding.viewPager.getCurrentItem());
        String fpath = domain.fpath;
        // Device files are scanned at their local download path instead of their own fpath.
        if (from == Constant.FileFrom.DEVICE) {
            fpath = FileManager.getDownloadPath(domain.getName());
        }
        FileUtils.scanFile(this, new File(fpath), result -> {
            Timber.e("sync file " + result);
            // The toast is posted through the main thread executor, so it runs on the UI thread
            // whichever thread delivers the scan result.
            ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                ToastUtil.showShortToast(this, R.string.sync_album);
            });
        });
    }

    public void delete(View view) {
        NoticeDialog dialog = new NoticeDialog(this);
        dialog.setMessage(R.string.del_photo_confirm).setPositiveClickListener(getString(R.string.ok), () -> {
            // The file is resolved only when OK is pressed, so it is the page showing at that
            // moment.
            FileDomain domain = fileDomains.get(mBinding.viewPager.getCurrentItem());
            ArrayList<FileDomain> domainList = new ArrayList<>();
            domainList.add(domain);
            // Success is judged only by a non-empty result list from the view model.
            fileVM.deleteFiles(domainList).observe(this, files -> {
                if (files.size() > 0) {
                    FileRemoveEvent event = new FileRemoveEvent();
                    event.from = from;
                    event.whereFrom = mWhereFrom;
                    event.type = type;
                    event.fileDomains.add(domain);
                    // Screens listening on FILE_REMOVE get the source codes and the removed file,
                    // and then this preview closes.
                    LiveDataBus.get().with("FILE_REMOVE", FileRemoveEvent.class)
                            .postValue(event);
                    finish();
                } else {
                    ToastUtil.showShortToast(this, R.string.delete_failed);
                }
            });
        }).show();
    }

    public void share(View view) {
        // Local files are shared from their own path; any other source is shared from the download
        // path built from the file's name.
        if (mWhereFrom == Constant.FileFrom.LOCAL) {
            ShareUtil.sharePhoto(this, fileDomains.get(mBinding.viewPager.getCurrentItem()).fpath);
        } else {
            ShareUtil.sharePhoto(this, FileManager.getDownloadPath(fileDomains.get(mBinding.viewPager.getCurrentItem()).name));
        }
    }
}
