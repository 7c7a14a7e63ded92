/*
 * Lets the user pick a cover photo and type a title for a new even album, then announces the
 * request on the shared event bus. Tapping the cover opens EvenFileAlbumFragment, and that
 * screen's choice comes back as an EvenAlbumPoPEvent, which shows the thumbnail and records the
 * file. The create button posts CreatEvenAlbumEvent only after a cover has been chosen and the
 * trimmed title is non-empty. An EvenAlbumDismissEvent pops this fragment off the stack.
 */
package com.zenribex.nas.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.R;
import com.zenribex.nas.event.CreatEvenAlbumEvent;
import com.zenribex.nas.event.EvenAlbumDismissEvent;
import com.zenribex.nas.event.EvenAlbumPoPEvent;
import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.ui.widget.BaseTitleBar;
import com.zenribex.nas.util.GlideUtil;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.event.BusProvider;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CreatEvenAlbumFragment extends SupportFragment {

  @BindView(R.id.titleBar)
  BaseTitleBar titleBar;
  @BindView(R.id.img_even_album_cover)
  ImageView coverView;
  @BindView(R.id.tv_even_add_album_cover)
  TextView coverAdd;
  @BindView(R.id.edit_even_album_title)
  EditText evenTitle;
  @BindView(R.id.btn_create_even_album)
  Button creatEven;

  @BindView(R.id.rl_even_album_cover)
  FrameLayout coverFrameLayout;

  /**
   * The EvenAlbumPoPEvent handler sets this together with file, and the create button checks it to
   * tell whether a cover was chosen.
   */
  private boolean isSelected = false;
  DMFile file;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_album_even;
  }

  @Override
  public Object newP() {
    return null;
  }

  @Override
  public void initData(Bundle savedInstanceState) {

    titleBar.setBaseTitle(R.string.DM_Share_Creat_Even_Album)
            .hideEditLayout()
            .setUploadLayoutVisible(View.GONE)
            .hideTaskLayout()
            .showBackLayout(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                _mActivity.onBackPressed();
              }
            });

    coverView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        start(new EvenFileAlbumFragment());
      }
    });

    // Both subscriptions are tied to this fragment's lifecycle and are delivered on the main
    // thread, because the handlers touch views.
    BusProvider.getBus().toObservable(EvenAlbumPoPEvent.class)
            .compose(this.bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<EvenAlbumPoPEvent>() {
              @Override
              public void call(EvenAlbumPoPEvent evenAlbumPoPEvent) {
                // Hides the "add cover" prompt and clears the frame background so the chosen photo
                // is shown on its own.
                coverAdd.setVisibility(View.GONE);
                coverFrameLayout.setBackground(null);
                int errorHolder = R.drawable.ready_to_loading_image;
                int placeHolder = R.drawable.ready_to_loading_image;
                DMFile file = evenAlbumPoPEvent.getPhoto();
                CreatEvenAlbumFragment.this.file=file;
                isSelected = true;
                Object url = GlideUtil.haveCache(_mActivity, file.getName() + "-" + file.getSize(), false) ? "file://" + GlideUtil.getCache(_mActivity, file.getName() + "-" + file.getSize(), false) : FileOperationHelper.getInstance().getThumbFullPath(file);
                Glide.with(_mActivity)
                        .load(url)
                        .centerCrop()
                        .placeholder(placeHolder)
                        .error(errorHolder)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(coverView);
              }
            });

    BusProvider.getBus().toObservable(EvenAlbumDismissEvent.class)
            .compose(this.bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<EvenAlbumDismissEvent>() {
              @Override
              public void call(EvenAlbumDismissEvent evenAlbumDismissEvent) {
                pop();
              }
            });

    creatEven.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The title is trimmed, so a title of only spaces counts as empty and shows the error
        // toast. The posted event carries the file path as a string and the trimmed title.
        if (!"".equals(evenTitle.getText().toString().trim()) && isSelected) {
          if (file!=null)
          BusProvider.getBus().post(new CreatEvenAlbumEvent("" + file.getPath(), evenTitle.getText().toString().trim()));
        } else {
          Toast.makeText(_mActivity, R.string.DM_Error_Report_Detail, Toast.LENGTH_SHORT).show();
        }
      }
    });

  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStop() {
    super.onStop();
  }
}
