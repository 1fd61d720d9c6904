/*
 * Shows sticker packs as a row of icon tabs above a pager, with one page per pack plus a first
 * page for recent stickers. Pack folders are read from a stickers folder on external storage, so
 * checkStorage must hold storage permission before it binds the views that showPacks uses to build
 * the tabs. onCreate also asks the server which packs this account may use and points
 * ArticonManager's listener at showPacks so the packs can be redrawn. Direct share state is kept
 * in static fields filled from preferences and cleared in onPause, and a stickerFilePath from the
 * intent chooses the first tab shown.
 */
package mobi.quarador.music.standard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;

import com.flipboard.bottomsheet.BottomSheetLayout;

import quarador.android.a810dishapatani.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import mobi.quarador.music.aggregate.ArticonManager;
import mobi.quarador.music.aggregate.ArticonResponseCallback;
import mobi.quarador.music.aggregate.PermissionCallbacks;
import mobi.quarador.music.aggregate.PermissionRequest;
import mobi.quarador.music.aggregate.PermissionUtil;
import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.ApiUrls;
import mobi.quarador.music.standard.crypto.ParamCipher;
import mobi.quarador.music.standard.sticker.StickerFragment;
import mobi.quarador.music.standard.sticker.StickerItem;
import mobi.quarador.music.standard.sticker.StickerSelectionListener;
import mobi.quarador.music.standard.util.AccountHelper;
import mobi.quarador.music.standard.util.FileUtils;
import mobi.quarador.music.standard.util.StickerUtils;
import mobi.quarador.music.standard.util.adapter.FanTabPagerAdapter;
import mobi.quarador.music.standard.util.cache.ConfigCache;
import mobi.quarador.music.standard.util.extendobject.StickerHorizontalScrollView;
import mobi.quarador.music.standard.util.fragment.ArticonPageFragment;

import okhttp3.FormBody;
import okhttp3.Request;

public class ArticonActivity extends BaseHeaderActivity implements
        ViewPager.OnPageChangeListener,
        PermissionCallbacks,
        StickerSelectionListener {

    /**
     * Request codes passed to PermissionUtil. onPermissionsGranted acts only on
     * STORAGE_PERMISSION_REQ, while a denial of either code closes the screen.
     */
    private static final int  STORAGE_PERMISSION_REQ = 100;
    private static final int WRITE_EXTERNAL_STORAGE_REQ = 101;
    /**
     * These statics are set from the directShare preferences in the permission checks and reset in
     * onPause.
     */
    public static boolean  directShareActive = false;
    public static String directShareData = "";
    public static String directShareActiveName = "";
    public static boolean sharePending = false;
    /**
     * Static so that getBottomSheet can reach it. It is bound in checkStorage once permission is
     * held and set back to null in onDestroy.
     */
    private static BottomSheetLayout bottomSheet;
    /**
     * Used to locate the old share text file. showPacks builds the same base path from its own
     * literal.
     */
    private final String stickersDir = "/.interchan/stickers";
    private SharedPreferences preferences;
    /**
     * Index into tabs and pager pages. 0 is the recent tab, and pack n (counting from 1) sits at
     * index n.
     */
    private int selectedTab = 0;
    private ViewPager viewPager;
    private TabWidget tabWidget;
    private StickerHorizontalScrollView hsv;
    private View[] tabs;
    private Intent newIntent;
    private String stickerFilePath = "";
    /**
     * Allowed package names. collectStickerDirs matches sibling sticker folders against them, and
     * they are loaded only once checkStorage holds permission.
     */
    private List<String> stickerPacks;

    public ArticonActivity() {
        preferences = PreferenceManager.getDefaultSharedPreferences(SysApplication.getInstance());
    }

    @PermissionRequest(value = STORAGE_PERMISSION_REQ)
    private void checkStorage() {
        List<String> permissionsList = new ArrayList<>();
        // Both permissions are added together when either one is missing.
        if (!PermissionUtil.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !PermissionUtil.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        String[] permissions = permissionsList.toArray(new String[0]);

        // With permission held, this method loads the allowed packs, reads the direct share state
        // or else the intent's sticker path, and binds the views. Without it, it requests
        // permission, and onPermissionsGranted calls it again.
        if (PermissionUtil.hasPermissions(this, permissions)) {
            stickerPacks = loadAllowedPackages();

            // A saved direct share takes priority over the sticker path from the launch intent.
            if (!TextUtils.isEmpty(preferences.getString("directShare", ""))) {
                directShareActive = true;
                directShareData = preferences.getString("directShare", "");
                directShareActiveName = preferences.getString("directShareActiveName", "");
            } else {
                if ((getIntent() != null) && !TextUtils.isEmpty(getIntent().getStringExtra("stickerFilePath"))) {
                    stickerFilePath = getIntent().getStringExtra("stickerFilePath");
                }
            }
            // These views must be bound before showPacks and the pager callbacks use viewPager,
            // hsv and bottomSheet.
            bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
            viewPager = (ViewPager) findViewById(R.id.articons_pager);
            viewPager.setOnPageChangeListener(this);
            hsv = (StickerHorizontalScrollView) findViewById(R.id.articon_tab_scrollview);
        } else {
            PermissionUtil.requestPermissions(this, STORAGE_PERMISSION_REQ, permissions);
        }
    }

    @PermissionRequest(value = WRITE_EXTERNAL_STORAGE_REQ)
    private void checkStorageForNewIntent() {
        List<String> permissionsList = new ArrayList<>();
        if (!PermissionUtil.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !PermissionUtil.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        String[] permissions = permissionsList.toArray(new String[0]);

        if (PermissionUtil.hasPermissions(this, permissions)) {

            if (!TextUtils.isEmpty(preferences.getString("directShare", ""))) {
                directShareActive = true;
                directShareData = preferences.getString("directShare", "");
                directShareActiveName = preferences.getString("directShareActiveName", "");
            } else {
                if (!TextUtils.isEmpty(newIntent.getStringExtra("stickerFilePath"))) {
                    stickerFilePath = newIntent.getStringExtra("stickerFilePath");
                }
            }
        } else {
            PermissionUtil.requestPermissions(this, WRITE_EXTERNAL_STORAGE_REQ, permissions);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.articon_main_new);
        setPageTitle(R.string.menu_emojis);

        // The permission check runs first because it binds viewPager, which showPacks needs.
        checkStorage();
        ArticonManager manager = ArticonManager.getInstance();
        // The packs are shown again when the server says which ones this user may use.
        manager.listener = this::showPacks;
        String account = AccountHelper.INSTANCE.getUserAccount();
        // Without an account no server request is made, but onResume still shows the packs found
        // on disk.
        if (account.length() == 0) {
            return;
        }
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            // Both the keys and the values of the form are encoded with ParamCipher before being
            // sent.
            formBuilder.add(ParamCipher.encode("account"), ParamCipher.encode(account));
            formBuilder.add(ParamCipher.encode("packagename"), ParamCipher.encode(ApiCenter.getInstance().getPackageName()));
            formBuilder.add(ParamCipher.encode("version"), ParamCipher.encode("1.86"));
            FormBody body = formBuilder.build();

            Request request = new Request.Builder()
                    .url(ApiUrls.getBaseUrl() + "/EMS/ialist")
                    .addHeader("store_package_name", manager.storePackageName)
                    .method("POST", body)
                    .build();

            // The request runs asynchronously and ArticonResponseCallback receives the answer
            // together with the manager.
            SysApplication.getInstance().createHttpClient("").newCall(
                    request
            ).enqueue(new ArticonResponseCallback(manager));
        } catch (Exception e) {
            // A failure to build or send the request is only logged, and the screen keeps working
            // from local folders.
            Log.e("ServerContent", "fetchServerArticon - Exception: " + e);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        newIntent = intent;
        checkStorageForNewIntent();
    }

    @Override
    public void onResume() {
        super.onResume();
        ConfigCache.getInstance().values.put(1, 0);
        // Rebuilds tabs and pages on every resume, so packs added while the screen was away
        // appear.
        showPacks();
    }

    /** Rebuilds the tabs and the pager from the pack folders. */
    private void showPacks() {
        // The tab row always has at least 8 slots: the recent tab plus up to 7 packs, padded with
        // disabled blank tabs. For example, 3 packs give slots 0 to 7 with blanks at 4 to 7, while
        // 10 packs give 11 slots and no blanks.
        try {
            tabWidget = (TabWidget) findViewById(R.id.tabWidget1);
            tabWidget.setStripEnabled(false);
            tabWidget.setDividerDrawable(null);
            // Clears the tabs from the previous build so repeated calls do not stack them.
            tabWidget.removeAllViews();
            File sticker = new File(Environment.getExternalStorageDirectory() + "/.interchan/stickers" + File.separator + SysApplication.shortPackageName);
            // This local list shadows the field. collectStickerDirs reads the stickerPacks field
            // set in checkStorage.
            List<String> stickerPacks = collectStickerDirs(sticker);
            int stickerPackCount = stickerPacks.size();
            if (stickerPackCount > 7) {
                tabs = new View[stickerPackCount + 1];
            } else {
                tabs = new View[8];
            }
            addTab(0, createTabIcon("recentTab"), true);
            for (int i = 1; i <= stickerPacks.size(); i++) {
                addTab(i, createTabIcon(stickerPacks.get(i - 1)), true);
            }
            if (stickerPackCount < 7) {
                final int emptyTabs = 7 - stickerPackCount;
                for (int i = 0; i < emptyTabs; i++) {
                    addTab(i + stickerPackCount + 1, createTabIcon(""), false);
                }
            }
            // The same list serves both as page titles and for matching the initial tab.
            setupPager(stickerPacks, stickerPacks);
        } catch (Exception ex) {
            Log.e("ArticonActivity", "onResume - Exception - ex: " + ex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Clears the static share state and its preferences so a later launch or resume does
            // not reuse an old share or sticker path. selectedTab is kept.
            directShareActive = false;
            sharePending = false;
            directShareData = "";
            directShareActiveName = "";
            stickerFilePath = "";
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("directShare", "");
            editor.putString("directShareActiveName", "");
            editor.apply();
        } catch (Exception ex) {
            Log.e("ArticonActivity", "onPause - Exception - ex: " + ex);
        }
    }

    /**
     * When a sticker path is set, the tab whose pack folder equals it is chosen; the index is
     * shifted by 1 for the recent tab, and the last match wins. For example, with packs [a, b, c]
     * and path b, the result is 2. If no path is set, an empty recent list ("[]") with nothing
     * selected yet moves the start to the first pack.
     */
    private void selectInitialTab(List<String> tabPageNames) {
        String recentlySelected = FileUtils.getRecentStickers();
        if (!TextUtils.isEmpty(stickerFilePath)) {
            for (int i = 0, l = tabPageNames.size(); i < l; ++i) {
                if (tabPageNames.get(i).equals(stickerFilePath)) {
                    selectedTab = i + 1;
                }
            }
        } else if (recentlySelected.equals("[]") && selectedTab == 0) {
            selectedTab = 1;
        }
    }

    /**
     * Creates one fragment for recent stickers plus one per pack, so page i lines up with tab i.
     * It then jumps to selectedTab without animation.
     */
    private void setupPager(List<String> tabPageNames, List<String> stickerTabs) {
        List<Fragment> fragments = new Vector<>();
        fragments.add(Fragment.instantiate(this, ArticonPageFragment.class.getName()));
        for (int i = 0, l = tabPageNames.size(); i < l; ++i) {
            fragments.add(Fragment.instantiate(this, ArticonPageFragment.class.getName()));
        }
        FanTabPagerAdapter pagerAdapter = new FanTabPagerAdapter(getSupportFragmentManager(), fragments, tabPageNames);

        viewPager.setAdapter(pagerAdapter);
        selectInitialTab(stickerTabs);
        viewPager.setCurrentItem(selectedTab, false);
        tabWidget.setCurrentTab(selectedTab);
    }

    private void addTab(final int index, StateListDrawable drawable, boolean canSelect) {
        // The view is kept in tabs so onPageSelected can switch its selected state. Disabled blank
        // tabs get no click listener.
        tabs[index] = LayoutInflater.from(this).inflate(R.layout.sticker_tabs_image, null);
        ImageView im = (ImageView) tabs[index].findViewById(R.id.sticker_tabs_imageview);
        im.setBackgroundDrawable(drawable);
        tabs[index].setBackgroundResource(R.drawable.articon_layout_background);
        im.setFocusable(true);
        tabs[index].setFocusable(true);
        tabWidget.addView(tabs[index]);
        if (canSelect) {
            tabs[index].setOnClickListener(v -> onTabSelected(index, im, v));
        } else {
            tabs[index].setEnabled(false);
        }
    }

    private void onTabSelected(int index, ImageView im, View v) {
        // Moving the pager makes it report onPageSelected, which clears the previous tab's
        // selected state.
        viewPager.setCurrentItem(index);
        tabWidget.setCurrentTab(index);
        tabs[index].setSelected(true);
        im.setSelected(true);
    }

    /**
     * The recent tab uses two bundled images: the red one for pressed, focused and selected, and
     * the plain one as the default. For other folders, files whose names contain "tab_" are sorted
     * and read from last to first. A name whose part after the last underscore contains "1" gives
     * the active image, and one containing "0" gives the default. For example, tab_0.png and
     * tab_1.png are visited as tab_1 then tab_0, so the active states come before the catch-all
     * default, which must be added last.
     */
    private StateListDrawable createTabIcon(String path) {
        StateListDrawable drawable = new StateListDrawable();
        BitmapFactory.Options options = new BitmapFactory.Options();

        // A sample size of 1 decodes the images at full size.
        options.inSampleSize = 1;

        if (path.equalsIgnoreCase("recentTab")) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_history_red, options);
            BitmapDrawable bd = new BitmapDrawable(bitmap);
            drawable.addState(new int[]{android.R.attr.state_pressed}, bd);
            drawable.addState(new int[]{android.R.attr.state_focused}, bd);
            drawable.addState(new int[]{android.R.attr.state_selected}, bd);

            Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_history, options);
            BitmapDrawable bd2 = new BitmapDrawable(bitmap1);
            drawable.addState(new int[]{}, bd2);
            return drawable;
        }

        File folder = new File(path);
        File[] filesInFolder = folder.listFiles(ArticonActivity::isTabFile);
        if (filesInFolder != null) {
            if (filesInFolder.length > 0) {
                Arrays.sort(filesInFolder);
            }

            for (int i = (filesInFolder.length - 1); i >= 0; i--) {
                File file = filesInFolder[i];

                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                BitmapDrawable bd = new BitmapDrawable(bitmap);

                if (file.getName().substring(file.getName().lastIndexOf("_") + 1).contains("1")) {
                    drawable.addState(new int[]{android.R.attr.state_pressed}, bd);
                    drawable.addState(new int[]{android.R.attr.state_focused}, bd);
                    drawable.addState(new int[]{android.R.attr.state_selected}, bd);
                } else if (file.getName().substring(file.getName().lastIndexOf("_") + 1).contains("0")) {
                    drawable.addState(new int[]{}, bd);
                }
            }
        }
        return drawable;
    }

    private static boolean isTabFile(File file) {
        return file.getName().contains("tab_");
    }

    /**
     * When a playlist exists, this returns its package names without duplicates, skipping names
     * that contain the excluded substring. When there is no playlist, it returns the package name
     * of every installed application.
     */
    private List<String> loadAllowedPackages() {
        List<PlaylistItem> playlist = Playlist.getInstance().items;
        List<String> packages = new ArrayList<>();

        if (playlist != null) {
            for (PlaylistItem item : playlist) {
                String packageName = item.packageName;
                if (!packages.contains(packageName)) {
                    if (!packageName.contains("MyMusic")) {
                        packages.add(packageName);
                    }
                }
            }
        } else {
            final int PACKAGE_FLAG = PackageManager.GET_META_DATA;
            for (ApplicationInfo info : getPackageManager().getInstalledApplications(PACKAGE_FLAG)) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    /**
     * Gathers pack folders from three places: this app's own folder, the generic folder, and
     * sibling package folders that match allowed packs. Each listing is sorted in reverse so that
     * "12" comes before "03". The final order is own, generic, then other packs, and only the
     * packs ArticonManager allows remain.
     */
    private List<String> collectStickerDirs(File root) {
        final String pkg = SysApplication.shortPackageName;
        List<String> result = new ArrayList<>();
        StickerUtils.prepareStickers(this);
        List<String> dirs = new ArrayList<>();
        File[] directoryListing = root.listFiles();
        if (directoryListing != null) {
            Arrays.sort(directoryListing, Collections.reverseOrder());
            for (File child : directoryListing) {
                // Only names of exactly two digits count as packs: "07" does, while "7" and "123"
                // do not.
                if (child.isDirectory() && child.getName().matches("\\d{2}")) {
                    dirs.add(child.getPath());
                }
            }
        }

        // When the saved share text differs from the current string resource, the old file is
        // deleted and the new text is saved. When no text was saved, the current text is saved
        // directly.
        String previousShareText = FileUtils.readShareText(pkg);
        String currentShareText = getString(R.string.articonShareText);
        if (!TextUtils.isEmpty(previousShareText)) {
            if (!previousShareText.equals(currentShareText)) {
                File oldfile = new File(Environment.getExternalStorageDirectory() + stickersDir + "/" + pkg, "ArticonShareTextFiles");
                if (oldfile.exists()) {
                    oldfile.delete();
                }
                FileUtils.saveShareText(currentShareText, pkg);
            }
        } else {
            FileUtils.saveShareText(currentShareText, pkg);
        }

        List<String> oldStickersPackDirs = new ArrayList<>();
        // The parent of root is the stickers folder, which holds one folder per package plus the
        // generic folder.
        File sticker = new File(root.getParent());
        File[] directories = sticker.listFiles(file->isOtherPackageDir(pkg, file));
        if (directories != null) {
            List<File> otherStickersDirs = new ArrayList<>();

            // A sibling directory is used only if an allowed package name contains its name, and
            // only once. The results follow the order of stickerPacks.
            for (String packName : stickerPacks) {
                for (File dir : directories) {
                    if (packName.contains(dir.getName())) {
                        if (!otherStickersDirs.contains(dir)) {
                            otherStickersDirs.add(dir);
                        }
                        break;
                    }
                }
            }
            for (File stickerSubDir : otherStickersDirs) {
                File[] files = stickerSubDir.listFiles();
                Arrays.sort(files, Collections.reverseOrder());
                for (File file : files) {
                    if (file.isDirectory() && file.getName().matches("\\d{2}")) {
                        oldStickersPackDirs.add(file.getPath());
                    }
                }
            }
        }

        List<String> genericDirs = new ArrayList<>();
        StickerUtils.prepareGenericStickers(this);
        File genericFolder = root.getParentFile();
        File[] genericFiles = genericFolder.listFiles(ArticonActivity::isGenericDir);
        if (genericFiles != null) {
            if (genericFiles.length > 0) {
                for (File dir : genericFiles) {
                    File[] files = dir.listFiles();
                    Arrays.sort(files, Collections.reverseOrder());
                    for (File file : files) {
                        if (file.isDirectory() && file.getName().matches("\\d{2}")) {
                            genericDirs.add(file.getPath());
                        }
                    }
                }
            }
        }

        if (dirs.size() == 0) {
            result.addAll(genericDirs);
            result.addAll(oldStickersPackDirs);
        } else {
            result.addAll(dirs);
            result.addAll(genericDirs);
            result.addAll(oldStickersPackDirs);
        }
        // Only the packs the server allows this user.
        result.removeIf(dir -> !ArticonManager.getInstance().isAllowed(dir));
        return result;
    }

    private static boolean isOtherPackageDir(String pkg, File file) {
        // Directories other than this app's own folder and the generic folder.
        return file.isDirectory() && !file.getName().equals(pkg) && !file.getName().equals("generic");
    }

    private static boolean isGenericDir(File file) {
        return file.isDirectory() && file.getName().equals("generic");
    }

    @Override
    public final void onStickerFileSelected(Context ctx, File data) {
        FanTabPagerAdapter pagerAdapter = (FanTabPagerAdapter) viewPager.getAdapter();
        StickerFragment stickerFragment = null;
        for (StickerItem item : pagerAdapter.pages) {
            if (item instanceof StickerFragment) {
                stickerFragment = (StickerFragment)item;
                break;
            }
        }
        if (stickerFragment != null) {
            stickerFragment.onStickerFileSelected(ctx, data);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
        // Scrolls the tab strip so that the tab for this page is centred. For example, a strip 720
        // wide and a tab at 900 that is 100 wide give 900 - 310 = 590. Without a tab view, the
        // strip moves by the pixel offset instead.
        View tab = tabWidget.getChildAt(position);
        if (tab != null) {
            int width = hsv.getWidth();
            int left = tab.getLeft();
            int tabWidth = tab.getWidth();
            int slidingTabScrollTo = left - (width - tabWidth) / 2;
            hsv.scrollTo(slidingTabScrollTo, 0);
        } else {
            hsv.scrollBy(positionOffsetPx, 0);
        }

    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageSelected(int position) {
        // Returning early keeps a repeated selection from clearing the current tab's state. The
        // previous index is bounds-checked, but position must be a valid tab.
        if (selectedTab == position) {
            return;
        }
        if (selectedTab >= 0 && selectedTab < tabs.length) {
            tabs[selectedTab].setSelected(false);
        }
        tabs[position].setSelected(true);
        selectedTab = position;
        viewPager.setCurrentItem(position);
        tabWidget.setCurrentTab(position);
    }

    /**
     * Returns null before checkStorage binds the sheet and after onDestroy.
     */
    public static BottomSheetLayout getBottomSheet() {
        return bottomSheet;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static sheet and the manager's listener stops later server answers from
        // calling showPacks on this destroyed screen.
        bottomSheet = null;
        ArticonManager.getInstance().listener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to PermissionUtil with this activity as the callbacks for granted and
        // denied permissions.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public final void onPermissionsGranted(int requestCode, List<String> perms) {
        // A first grant sets the screen up as an earlier one would have, and shows the packs.
        if (requestCode == STORAGE_PERMISSION_REQ) {
            checkStorage();
            showPacks();
        }
    }

    @Override
    public final void onPermissionsDenied(int requestCode, List<String> perms) {
        // Storage access is needed to show any pack, so a denial closes the screen.
        finish();
    }
}
