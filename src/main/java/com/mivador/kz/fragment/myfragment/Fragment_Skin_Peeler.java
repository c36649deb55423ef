/*
 * Lets the user pick between the default theme and a second skin loaded from a package file. On
 * init it copies the package from assets into the external cache. It also shows the check mark for
 * the choice stored under "isSkinVersion2". Tapping an option applies that theme through
 * SkinCompatManager, moves the check mark and saves the choice. leftView returns the main pager to
 * page 0 and shows Activity_Main's group view.
 */
package com.mivador.kz.fragment.myfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talsarex.myworklib.helper.OnMultiClickListener;
import com.talsarex.myworklib.helper.skin.SkinPackageManager;
import com.mivador.kz.App;
import com.mivador.kz.R;
import com.mivador.kz.activity.Activity_Main;
import com.mivador.kz.fragment.MySkinManager;

import java.io.File;

import skin.support.SkinCompatManager;

/**
 * Desc:皮肤选择
 */

public class Fragment_Skin_Peeler extends Fragment {

    /**
     * This is static so that the static onSkinSetClick can show its toast. It holds whichever
     * activity last ran onActivityCreated.
     */
    private static Context context;
    private View mView;
    private RelativeLayout rl_default; //默认主题
    private RelativeLayout rl_version2; //版本2
    private ImageView iv_default;
    private ImageView iv_version2;
    private RelativeLayout leftView;

    private static final String SKIN_NAME = "skin-night-debug.skin";//换肤资源包名字
    /**
     * Null until init runs. After that it holds the full path of the package file, which is the
     * skins directory plus SKIN_NAME. It must be set before onSkinSetClick, because new File(null)
     * throws NullPointerException.
     */
    public static String SKIN_DIR = null;//动态加载皮肤包存放路径

    public Fragment_Skin_Peeler() {
    }

    public static Fragment_Skin_Peeler getInstance() {
        // Unlike the other fragments here, every call returns a new instance.
        return new Fragment_Skin_Peeler();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_skin_peeler, null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();
        getViewId();
        init();
        addListener();
    }

    private void addListener() {
        rl_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The view and preference updates below run only if restoring the theme does
                    // not throw.
                    SkinCompatManager.getInstance().restoreDefaultTheme();
                    iv_default.setVisibility(View.VISIBLE);
                    iv_version2.setVisibility(View.GONE);
                    // init reads this key to decide which check mark to show next time.
                    App.sp.putBoolean("isSkinVersion2", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rl_version2.setOnClickListener(new OnMultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                try {
                    // When the package file is missing, onSkinSetClick only shows a toast and
                    // returns normally, so the check mark and the stored preference still switch
                    // to version 2.
                    onSkinSetClick();
                    iv_version2.setVisibility(View.VISIBLE);
                    iv_default.setVisibility(View.GONE);
                    App.sp.putBoolean("isSkinVersion2", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the first page of the main pager and makes the activity's group
                // view visible again.
                MySkinManager.main_viewpager.setCurrentItem(0);
                Activity_Main.group.setVisibility(View.VISIBLE);
            }
        });

    }

    public static void onSkinSetClick() {
        File skin = new File(SKIN_DIR);

        // The skin is loaded only when the copied package file exists. Otherwise the toast shows
        // the path that was checked.
        if (skin != null && skin.exists()) {
            // All three callbacks only write to the log, so the user sees no result of the load.
            SkinCompatManager.getInstance().loadSkin(SKIN_NAME, new SkinCompatManager.SkinLoaderListener() {
                @Override
                public void onStart() {
                    Log.e("Tag", "开始加载");
                }

                @Override
                public void onSuccess() {
                    Log.e("Tag", "加载成功");
                }

                @Override
                public void onFailed(String errMsg) {
                    Log.e("Tag", "加载失败");
                }
            }, Integer.MAX_VALUE);
        } else {
            Toast.makeText(context, "请检查" + SKIN_DIR + "是否存在", Toast.LENGTH_SHORT).show();
        }
    }

    private void init() {
        // The skins directory under the external cache is created if it is missing, so the copy
        // below has a place to write.
        File file = new File(context.getExternalCacheDir() + File.separator + "skins");
        if (!file.exists()) {
            file.mkdirs();
        }
        SKIN_DIR = file.getAbsolutePath() + File.separator + SKIN_NAME;
        boolean isSkinVersion2 = App.sp.getBoolean("isSkinVersion2", false);
        // The check marks follow the stored choice, which defaults to false and so shows the
        // default theme.
        if (isSkinVersion2) {
            iv_version2.setVisibility(View.VISIBLE);
            iv_default.setVisibility(View.GONE);
        } else {
            iv_version2.setVisibility(View.GONE);
            iv_default.setVisibility(View.VISIBLE);
        }

        /*从assets文件夹复制皮肤包到外部缓存目录*/
        SkinPackageManager.getInstance(context).copyApkFromAssets(context, SKIN_NAME, SKIN_DIR);

    }

    private void getViewId() {
        rl_default = (RelativeLayout) mView.findViewById(R.id.rl_default);
        rl_version2 = (RelativeLayout) mView.findViewById(R.id.rl_version2);
        iv_default = (ImageView) mView.findViewById(R.id.iv_default);
        iv_version2 = (ImageView) mView.findViewById(R.id.iv_version2);
        leftView = (RelativeLayout) mView.findViewById(R.id.leftView);

    }
}
