/*
 * Runs a form screen that adds a new book or edits an existing one, holding a name, author,
 * remark, share type, one cover image and up to five brief images. Picked images come back through
 * onActivityResult on a worker thread, are scaled down and stored in pathCover/coverBitmap or the
 * ordered linkHashMapImgIntrocue, and a message to PublishHandler then redraws the image slots and
 * validity flags on the main thread. Text watchers and refreshImageView keep five validity flags
 * that decide the finish button background, and the finish click checks them again before doing
 * any network work. On finish, images not yet uploaded go through FileUploadUtils, each success is
 * recorded in listHasUpload and linkhashMapHasUpload, and upLoadData posts the form once enough
 * uploads are recorded. In edit mode the flags hasModifyCover and hasModifyBrief decide which
 * images are uploaded and which image fields are sent at all.
 */
package com.garmenia.reader.ui;

import com.garmenia.reader.abase.constants.HttpUrls;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.and.base.util.BitmapUtil;
import com.and.base.util.DensityUtil;
import com.and.base.util.Logger;
import com.and.base.util.ToastUtil;
import com.garmenia.reader.R;
import com.garmenia.reader.abase.bean.ResultBean;
import com.garmenia.reader.abase.ui.BaseCommonAcitivty;
import com.garmenia.reader.abase.utils.FileUploadUtils;
import com.garmenia.reader.abase.utils.PermissionUtils;
import com.garmenia.reader.abase.utils.http.CommonHttpParams;
import com.garmenia.reader.event.EventEmun;
import com.garmenia.reader.imagepicker.ChooseAndCropPictrue;
import com.garmenia.reader.utils.HandlerUtils;
import com.garmenia.reader.utils.HttpUtils;
import com.garmenia.reader.utils.ImageUtils;
import com.garmenia.reader.utils.TemporaryThreadManager;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views register this activity as their click listener, and the overridden click method holds the
 * handling for each view id; the other listeners are the radio group listener and the three text
 * watchers set up in initView.
 */
public class AddBookActivity extends BaseCommonAcitivty {
    private EditText et_BName;//作品名称
    private EditText et_BAuthor;//作者
    private EditText et_Bmemo;//备注
    private ImageView iv_upBook;//上传本书图片
    private TextView tv_upBook;//图片提示语
    private TextView tv_pic1;//图片1提示语
    private ImageView iv_up_delete;//删除上传本书icon
    private ImageView iv_pic1_delete;//删除图片1 icon
    private ImageView iv_pic2_delete;//删除图片2 icon
    private ImageView iv_pic3_delete;//删除图片3 icon
    private ImageView iv_pic4_delete;//删除图片4 icon
    private ImageView iv_pic5_delete;//删除图片5 icon
    private RadioGroup rg_share_way;
    private RadioButton rb_switch;//交换radio
    private RadioButton rb_present;//赠送radio
    private RadioButton rb_unsure;//未定radio
    private ImageView iv_pic1;//本书简介图片1
    private ImageView iv_pic2;//本书简介图片2
    private ImageView iv_pic3;//本书简介图片3
    private ImageView iv_pic4;//本书简介图片4
    private ImageView iv_pic5;//本书简介图片5
    private Button btn_finish;//完成button
    /**
     * Holds the value sent as share_type: 0 for the switch radio, 1 for present, 2 for unsure. It
     * is written only by the radio group listener, so the starting 1 applies until a radio is
     * checked.
     */
    private int shareWay = 1;//交换方式

    private Context mContext;
    private ChooseAndCropPictrue chooseAndCropPictrue;//选图工具类
    /**
     * Message id PublishHandler reacts to; worker-thread code sends it to get refreshImageView run
     * on the main thread.
     */
    private static final int UPDATE_VIEW_PREVIEW = 1026;
    /**
     * Created in onCreate on the main thread, so a plain Handler built there handles its messages
     * on the main thread, which is why view updates from onActivityResult go through it.
     */
    private Handler mPublishHandler;
    private Bitmap coverBitmap;//封面
    /**
     * Keys are image file paths and values are the decoded bitmaps; insertion order decides which
     * of iv_pic1 to iv_pic5 shows each image and the order of brief_imgs, and the current size
     * decides which slot click may open the picker.
     */
    private LinkedHashMap<String, Bitmap> linkHashMapImgIntrocue = new LinkedHashMap<>();//本书简介
    /**
     * Read by onActivityResult to route a picked result: 1 stores it as the cover, and every other
     * value adds it to the brief images.
     */
    private int imgFlag = 0;//上传的图片的标志  0：默认   1：上传本书  2：本书简介1（以此类推）
    /**
     * Paths whose upload already succeeded; upLoadPicture skips them and the finish click
     * subtracts them from the work list, so a retry after a failed form post sends only what is
     * missing.
     */
    private ArrayList<String> listHasUpload = new ArrayList<>();//已上传图片的路径list
    /**
     * Maps an uploaded path to the content string the upload returned; upLoadData reads image URLs
     * only from here, and its size is what upLoadPicture compares with the expected upload count.
     */
    private LinkedHashMap<String, String> linkhashMapHasUpload = new LinkedHashMap<>();//上传结果list
    /**
     * Path of the cover file; it doubles as the key under which the cover appears in both upload
     * records and in the map built by upLoadData.
     */
    private String pathCover;//本书封面地址
    /**
     * True for adding; chooses the request URL, the toolbar title, the toasts and the event posted
     * on success, and in edit mode lets the modify flags limit the uploads.
     */
    private boolean isAdd = true;//是否是添加书籍
    /**
     * Intent extra keys read by initIntent; only BOOKISADD is read in add mode, the rest only when
     * it is false.
     */
    public static final String BOOKISADD = "bookisadd";
    public static final String BOOKID = "bookid";
    public static final String BOOKNAME = "bookname";
    public static final String BOOKAUTHOR = "BOOKAUTHOR";
    public static final String BOOKCOVERURL = "bookcoverurl";
    public static final String BOOKBRIEFURLLIST = "bookbriefurllist";
    public static final String BOOKSHARETYPE = "booksharetype";
    public static final String REMARK = "remark";
    /**
     * Sent as book_id only to the update URL; it stays 0 when the extra is missing.
     */
    private int book_id = 0;
    /**
     * Number of brief images passed to the picker as preselected; resetSelectedPicturesCache
     * compares it with the size of the returned selection to hide slots that are no longer needed.
     */
    private int prePicSize = 0;


    /**
     * All five flags must be true for the finish button to get its ready background; name, author
     * and remark flags come from the text watchers and initIntent, the two image flags from
     * refreshImageView.
     */
    private boolean isBNameVaild;
    private boolean isBAuthorVaild;
    private boolean isBIntroceVaild;
    private boolean isBMemeoPicVaild;
    private boolean isBMemoVaild;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initIntent, because initIntent writes text, checks radios and
        // refreshes images on the views that initView looks up; initTitleView runs last because
        // the title depends on isAdd set by initIntent.
        super.onCreate(savedInstanceState);
        setShowToolBar(true);
        setSwipeBackEnable(true);
        setContentView(R.layout.activity_add_book);
        // The outcome of the permission check is stored in the base class and read back in
        // onRequestPermissionsResult.
        boolean isPer = PermissionUtils.checkMustPermission(this);
        setGrantedPermission(isPer);
        chooseAndCropPictrue = new ChooseAndCropPictrue(this, ChooseAndCropPictrue.PictureType.OnlyImage);
        mPublishHandler = new PublishHandler();
        mContext = this;
        initView();
        initIntent(getIntent());
        initTitleView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hides a loading dialog once the permission dialog has been answered.
        dismissLoadingDialog();
        if (isGrantedPermission()) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same initIntent runs again, so an edit intent refills the form; an add intent only
        // sets isAdd, and the current fields and images stay as they are.
        initIntent(intent);
    }

    /**
     * Fills the form only in edit mode; a null intent or an add intent leaves everything at its
     * defaults. Images loaded here are copied to temp files but leave hasModifyCover and
     * hasModifyBrief false, so an unchanged edit uploads nothing and sends no image fields.
     */
    private void initIntent(Intent intent) {
        if (intent != null) {
            isAdd = intent.getBooleanExtra(BOOKISADD, true);
            if (!isAdd) {
                book_id = intent.getIntExtra(BOOKID, 0);
                String bName = intent.getStringExtra(BOOKNAME);
                if (!TextUtils.isEmpty(bName)) {
                    et_BName.setText(bName);
                    // Puts the cursor after the loaded text so typing continues at the end.
                    et_BName.setSelection(bName.length());
                    isBNameVaild = true;
                }
                String bAuthor = intent.getStringExtra(BOOKAUTHOR);
                if (!TextUtils.isEmpty(bAuthor)) {
                    et_BAuthor.setText(bAuthor);
                    et_BAuthor.setSelection(bAuthor.length());
                    isBAuthorVaild = true;
                }
                // A missing extra reads as 0, so an edit intent without a share type shows the
                // switch radio as chosen.
                int shareType = intent.getIntExtra(BOOKSHARETYPE, 0);
                // clearCheck before check makes the group report a change even when the same radio
                // was already checked, so the listener updates shareWay and the radio colors. A
                // value outside 0 to 2 leaves the group and shareWay untouched.
                switch (shareType) {
                    case 0:
                        rg_share_way.clearCheck();
                        rg_share_way.check(R.id.rb_switch);
                        break;
                    case 1:
                        rg_share_way.clearCheck();
                        rg_share_way.check(R.id.rb_present);
                        break;
                    case 2:
                        rg_share_way.clearCheck();
                        rg_share_way.check(R.id.rb_unsure);
                        break;
                }
                String remark = intent.getStringExtra(REMARK);
                if (!TextUtils.isEmpty(remark)) {
                    et_Bmemo.setText(remark);
                    et_Bmemo.setSelection(remark.length());
                    isBMemoVaild = true;
                }
                String SourceCoverPath = intent.getStringExtra(BOOKCOVERURL);
                if (!TextUtils.isEmpty(SourceCoverPath)) {
                    // The cover is decoded from the given path or URL; if that gives no usable
                    // bitmap, pathCover stays unset and refreshImageView shows the empty cover
                    // slot.
                    coverBitmap = BitmapUtil.getdecodeBitmap(SourceCoverPath);
                }
                if (coverBitmap != null && !coverBitmap.isRecycled()) {
                    // pathCover becomes the path of the saved temp copy rather than the source
                    // path, so later uploads read the local file.
                    pathCover = ImageUtils.saveTempImage(coverBitmap, SourceCoverPath,100);
                }

                // Brief images are decoded one by one; one that fails to decode is skipped, so the
                // map can end up shorter than the list.
                List<String> birefUrls = intent.getStringArrayListExtra(BOOKBRIEFURLLIST);
                if (birefUrls != null && birefUrls.size() > 0) {
                    for (int i = 0; i < birefUrls.size(); i++) {
                        Bitmap bitmap = BitmapUtil.getdecodeBitmap(birefUrls.get(i));
                        if (bitmap != null) {
                            String temppath = ImageUtils.saveTempImage(bitmap, birefUrls.get(i), 100);
                            // Keys are temp paths; if two sources gave the same temp path, the
                            // later bitmap replaces the earlier one and the entry keeps its first
                            // position in the map.
                            linkHashMapImgIntrocue.put(temppath, bitmap);
                        }
                    }
                }
                // Draws the loaded images and sets the two image validity flags, which the text
                // fields alone cannot do.
                refreshImageView();
            }
        }
    }

    @Override
    protected void initView() {
        et_BName = (EditText) findViewById(R.id.et_book_name);
        et_BAuthor = (EditText) findViewById(R.id.et_book_author);
        et_Bmemo = (EditText) findViewById(R.id.et_book_memo);
        iv_upBook = (ImageView) findViewById(R.id.iv_up);
        tv_upBook = (TextView) findViewById(R.id.tv_up_hint);
        tv_pic1 = (TextView) findViewById(R.id.tv__pic1);
        iv_up_delete = (ImageView) findViewById(R.id.iv_up_delete);
        iv_up_delete.setOnClickListener(this);
        iv_pic1_delete = (ImageView) findViewById(R.id.iv_pic1_delete);
        iv_pic1_delete.setOnClickListener(this);
        iv_pic2_delete = (ImageView) findViewById(R.id.iv_pic2_delete);
        iv_pic2_delete.setOnClickListener(this);
        iv_pic3_delete = (ImageView) findViewById(R.id.iv_pic3_delete);
        iv_pic3_delete.setOnClickListener(this);
        iv_pic4_delete = (ImageView) findViewById(R.id.iv_pic4_delete);
        iv_pic4_delete.setOnClickListener(this);
        iv_pic5_delete = (ImageView) findViewById(R.id.iv_pic5_delete);
        iv_pic5_delete.setOnClickListener(this);
        iv_pic1 = (ImageView) findViewById(R.id.iv_pic1);
        iv_pic2 = (ImageView) findViewById(R.id.iv_pic2);
        iv_pic3 = (ImageView) findViewById(R.id.iv_pic3);
        iv_pic4 = (ImageView) findViewById(R.id.iv_pic4);
        iv_pic5 = (ImageView) findViewById(R.id.iv_pic5);
        rg_share_way = (RadioGroup) findViewById(R.id.rg_shar_wary);
        rb_switch = (RadioButton) findViewById(R.id.rb_switch);
        rb_present = (RadioButton) findViewById(R.id.rb_present);
        rb_unsure = (RadioButton) findViewById(R.id.rb_unsure);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        // Maps the checked radio id to the share_type value and recolors the labels; an id that
        // matches no case leaves shareWay unchanged but still recolors by the old value.
        rg_share_way.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_switch:
                        shareWay = 0;
                        break;
                    case R.id.rb_present:
                        shareWay = 1;
                        break;
                    case R.id.rb_unsure:
                        shareWay = 2;
                        break;
                }
                switchRadioButtonFontColor();
            }
        });
        iv_upBook.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        iv_pic1.setOnClickListener(this);
        iv_pic2.setOnClickListener(this);
        iv_pic3.setOnClickListener(this);
        iv_pic4.setOnClickListener(this);
        iv_pic5.setOnClickListener(this);
        // The field accepts up to 100 characters, while the watcher below marks the remark valid
        // only when its trimmed length is 1 to 50, so a 60-character remark can be typed but fails
        // the finish check.
        et_Bmemo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        et_Bmemo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty: "   " trims to "", so the flag is false.
                if (s != null && !TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(s.toString().trim()) && s.toString().trim().length() <= 50) {
                    isBMemoVaild = true;
                } else {
                    isBMemoVaild = false;
                }
                // Each text change recomputes the finish button background from all five flags.
                isFinishVaild();
            }
        });
        et_BName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name counts as present only when something other than whitespace was typed;
                // the same rule holds for the author below.
                if (s != null && !TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(s.toString().trim())) {
                    isBNameVaild = true;
                } else {
                    isBNameVaild = false;
                }
                isFinishVaild();
            }
        });
        et_BAuthor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(s.toString().trim())) {
                    isBAuthorVaild = true;
                } else {
                    isBAuthorVaild = false;
                }
                isFinishVaild();
            }
        });
    }

    /**
     * Gives the checked option white text and the other two grey; a shareWay outside 0 to 2 leaves
     * all colors as they were.
     */
    private void switchRadioButtonFontColor() {
        switch (shareWay) {
            case 0:
                rb_switch.setTextColor(getResources().getColor(R.color.white));
                rb_present.setTextColor(getResources().getColor(R.color.common_text_color_b1b1b1));
                rb_unsure.setTextColor(getResources().getColor(R.color.common_text_color_b1b1b1));
                break;
            case 1:
                rb_switch.setTextColor(getResources().getColor(R.color.common_text_color_b1b1b1));
                rb_present.setTextColor(getResources().getColor(R.color.white));
                rb_unsure.setTextColor(getResources().getColor(R.color.common_text_color_b1b1b1));
                break;
            case 2:
                rb_switch.setTextColor(getResources().getColor(R.color.common_text_color_b1b1b1));
                rb_present.setTextColor(getResources().getColor(R.color.common_text_color_b1b1b1));
                rb_unsure.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Changes only the background drawable; the button stays clickable either way, and the finish
     * click checks each flag again and toasts the first one that fails.
     */
    private void isFinishVaild() {
        if (isBAuthorVaild && isBIntroceVaild && isBMemeoPicVaild && isBMemoVaild && isBNameVaild) {
            btn_finish.setBackgroundResource(R.drawable.btn_theme_bg_corner_ok);
        } else {
            btn_finish.setBackgroundResource(R.drawable.btn_theme_bg_corner_normal);
        }
    }

    @Override
    protected void initTitleView() {
        // toolbar comes from the base class and is touched only when the toolbar is shown; the add
        // title comes from resources, the edit title is fixed text.
        if (isShowToolBar()) {
            if (isAdd) {
                toolbar.setTitle(getResources().getString(R.string.add_book));
            } else {
                toolbar.setTitle("修改书");
            }
        }
    }

    /**
     * Slot N (iv_pic1 to iv_pic5) opens the picker only when exactly N-1 brief images exist, that
     * is, only on the next empty slot. With two images, iv_pic3 opens the picker and taps on
     * iv_pic1 or iv_pic2 do nothing. Delete icons remove the matching entry by its position in map
     * order.
     */
    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.iv_up:
                // imgFlag tells onActivityResult to store the coming result as the cover.
                imgFlag = 1;
                showTakePhotoDialog();
                break;
            case R.id.iv_up_delete:
                // A deleted image leaves the upload records too, so a later submit neither sends
                // it nor counts it toward the uploads it waits for.
                listHasUpload.remove(pathCover);
                linkhashMapHasUpload.remove(pathCover);
                // With both cleared, refreshImageView shows the cover placeholder and sets the
                // cover flag false, so finish stops with the cover toast.
                pathCover = null;
                coverBitmap = null;
                refreshImageView();
                break;
            case R.id.iv_pic1:
                imgFlag = 2;
                if (linkHashMapImgIntrocue.size() == 0) {
                    showTakePhotoDialog();
                }
                break;
            case R.id.iv_pic1_delete:
                // The first delete icon is visible only while the map holds at least one image, so
                // the iterator has an entry to return; that entry is the one drawn in iv_pic1.
                Iterator<Map.Entry<String, Bitmap>> iter = linkHashMapImgIntrocue.entrySet().iterator();
                int size = linkHashMapImgIntrocue.size();
                Map.Entry<String, Bitmap> en = iter.next();
                String path = en.getKey();
                linkHashMapImgIntrocue.remove(path);
                listHasUpload.remove(path);
                linkhashMapHasUpload.remove(path);
                // ClickDelete resets the trailing slot for the count dropping by one, then
                // refreshImageView redraws the remaining images from the first slot on, so later
                // images move one slot forward.
                ClickDelete(size, size - 1);
                refreshImageView();
                break;
            case R.id.iv_pic2:
                imgFlag = 3;
                if (linkHashMapImgIntrocue.size() == 1) {
                    showTakePhotoDialog();
                }
                break;
            case R.id.iv_pic2_delete:
                // Walks the map in order and removes the entry at position 1, the one shown in
                // iv_pic2, from the images and both upload records. With A, B, C this leaves A, C;
                // ClickDelete(3, 2) hides iv_pic4 and shows the add icon in iv_pic3, and the
                // refresh draws A and C in the first two slots.
                Iterator<Map.Entry<String, Bitmap>> iterator1 = linkHashMapImgIntrocue.entrySet().iterator();
                int size1 = linkHashMapImgIntrocue.size();
                int index = 0;
                while (iterator1.hasNext()) {
                    Map.Entry<String, Bitmap> entry = iterator1.next();
                    if (index == 1) {
                        linkHashMapImgIntrocue.remove(entry.getKey());
                        listHasUpload.remove(entry.getKey());
                        linkhashMapHasUpload.remove(entry.getKey());
                        break;
                    }
                    index++;
                }
                ClickDelete(size1, size1 - 1);
                refreshImageView();
                break;
            case R.id.iv_pic3:
                imgFlag = 4;
                if (linkHashMapImgIntrocue.size() == 2) {
                    showTakePhotoDialog();
                }
                break;
            case R.id.iv_pic3_delete:
                // Same walk as above for position 2, the image in iv_pic3.
                Iterator<Map.Entry<String, Bitmap>> iterator2 = linkHashMapImgIntrocue.entrySet().iterator();
                int size2 = linkHashMapImgIntrocue.size();
                int index2 = 0;
                while (iterator2.hasNext()) {
                    Map.Entry<String, Bitmap> entry = iterator2.next();
                    if (index2 == 2) {
                        linkHashMapImgIntrocue.remove(entry.getKey());
                        listHasUpload.remove(entry.getKey());
                        linkhashMapHasUpload.remove(entry.getKey());
                        break;
                    }
                    index2++;
                }
                ClickDelete(size2, size2 - 1);
                refreshImageView();
                break;
            case R.id.iv_pic4:
                imgFlag = 5;
                if (linkHashMapImgIntrocue.size() == 3) {
                    showTakePhotoDialog();
                }
                break;
            case R.id.iv_pic4_delete:
                // Same walk for position 3, the image in iv_pic4.
                Iterator<Map.Entry<String, Bitmap>> iterator3 = linkHashMapImgIntrocue.entrySet().iterator();
                int size3 = linkHashMapImgIntrocue.size();
                int index3 = 0;
                while (iterator3.hasNext()) {
                    Map.Entry<String, Bitmap> entry = iterator3.next();
                    if (index3 == 3) {
                        linkHashMapImgIntrocue.remove(entry.getKey());
                        listHasUpload.remove(entry.getKey());
                        linkhashMapHasUpload.remove(entry.getKey());
                        break;
                    }
                    index3++;
                }
                ClickDelete(size3, size3 - 1);
                refreshImageView();
                break;
            case R.id.iv_pic5:
                imgFlag = 6;
                if (linkHashMapImgIntrocue.size() == 4) {
                    showTakePhotoDialog();
                }
                break;
            case R.id.iv_pic5_delete:
                // Same walk for position 4, the image in iv_pic5.
                int index4 = 0;
                Iterator<Map.Entry<String, Bitmap>> iterator4 = linkHashMapImgIntrocue.entrySet().iterator();
                int size4 = linkHashMapImgIntrocue.size();
                while (iterator4.hasNext()) {
                    Map.Entry<String, Bitmap> entry = iterator4.next();
                    if (index4 == 4) {
                        linkHashMapImgIntrocue.remove(entry.getKey());
                        listHasUpload.remove(entry.getKey());
                        linkhashMapHasUpload.remove(entry.getKey());
                        break;
                    }
                    index4++;
                }
                ClickDelete(size4, size4 - 1);
                refreshImageView();
                break;
            case R.id.btn_finish:
                // Checks run in form order and stop at the first failure with its own toast, so
                // the user sees one problem at a time.
                if (!isBNameVaild) {
                    ToastUtil.toasts(mContext, "书名不能为空");
                    return;
                }
                if (!isBAuthorVaild) {
                    ToastUtil.toasts(mContext, "作者不能为空");
                    return;
                }
                // isBMemeoPicVaild is the cover flag set by refreshImageView, so this is the cover
                // check.
                if (!isBMemeoPicVaild) {
                    ToastUtil.toasts(mContext, "必须上传封面图片");
                    return;
                }
                if (!isBIntroceVaild || linkHashMapImgIntrocue.size() < 1) {
                    ToastUtil.toasts(mContext, "必须至少上传一张本书简介图片");
                    return;
                }
                if (!isBMemoVaild) {
                    ToastUtil.toasts(mContext, "备注不能为空");
                    return;
                }

                // The work list holds the cover path first, then each brief path in map order;
                // paths already in listHasUpload are removed from it below.
                if (!TextUtils.isEmpty(pathCover) && linkHashMapImgIntrocue != null && !linkHashMapImgIntrocue.isEmpty()) {
                    ArrayList<String> needUpload = new ArrayList<>();
                    needUpload.add(pathCover);
                    Iterator<Map.Entry<String, Bitmap>> iterator = linkHashMapImgIntrocue.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Bitmap> entry = iterator.next();
                        needUpload.add(entry.getKey());
                    }
                    if (listHasUpload != null && !listHasUpload.isEmpty()) {
                        for (String hasupLoad : listHasUpload) {
                            needUpload.remove(hasupLoad);
                        }
                    }
                    // The button is disabled and a dialog shown until either an image upload fails
                    // or the form post finishes, which blocks a second submit while work is in
                    // flight.
                    btn_finish.setEnabled(false);
                    showLoadingDialog("上传数据中...");
                    if (!needUpload.isEmpty()) { //需要先上传图片
                        // In edit mode with neither group changed, the listed paths are only temp
                        // copies of the existing images, so the form is posted directly and
                        // upLoadData sends no image fields at all.
                        if (!isAdd && !hasModifyBrief && !hasModifyCover) {//不包含本次修改图片
                            upLoadData();
                        } else {
                            upLoadPicture();
                        }
                    } else {
                        upLoadData();
                    }
                }
                break;
        }
    }

    /**
     * Resets the slot views for a drop from prePicSize to PicSize images: the slot right after the
     * last kept image gets the add icon, slots beyond it are hidden, and a drop to 0 restores the
     * upload placeholder and hint in iv_pic1. From 4 to 3, iv_pic5 is hidden and iv_pic4 shows the
     * add icon. Calls where the count did not drop change nothing; refreshImageView draws the kept
     * images afterwards.
     */
    private void ClickDelete(int prePicSize, int PicSize) {
        if (prePicSize > PicSize) {
            switch (prePicSize) {
                case 5:
                    if (PicSize == 4) {
                        iv_pic5.setImageResource(R.mipmap.add_picture_icon);
                    } else if (PicSize == 3) {
                        iv_pic5.setVisibility(View.INVISIBLE);
                        iv_pic4.setImageResource(R.mipmap.add_picture_icon);
                    } else if (PicSize == 2) {
                        iv_pic5.setVisibility(View.INVISIBLE);
                        iv_pic4.setVisibility(View.INVISIBLE);
                        iv_pic3.setImageResource(R.mipmap.add_picture_icon);
                    } else if (PicSize == 1) {
                        iv_pic5.setVisibility(View.INVISIBLE);
                        iv_pic4.setVisibility(View.INVISIBLE);
                        iv_pic3.setVisibility(View.INVISIBLE);
                        iv_pic2.setImageResource(R.mipmap.add_picture_icon);
                    } else if (PicSize == 0) {
                        iv_pic5.setVisibility(View.INVISIBLE);
                        iv_pic4.setVisibility(View.INVISIBLE);
                        iv_pic3.setVisibility(View.INVISIBLE);
                        iv_pic2.setVisibility(View.INVISIBLE);
                        iv_pic1.setImageResource(R.mipmap.up_picture);
                        tv_pic1.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    if (PicSize == 3) {
                        iv_pic5.setVisibility(View.INVISIBLE);
                        iv_pic4.setImageResource(R.mipmap.add_picture_icon);
                    } else if (PicSize == 2) {
                        iv_pic5.setVisibility(View.INVISIBLE);
                        iv_pic4.setVisibility(View.INVISIBLE);
                        iv_pic3.setImageResource(R.mipmap.add_picture_icon);
                    } else if (PicSize == 1) {
                        iv_pic5.setVisibility(View.INVISIBLE);
                        iv_pic4.setVisibility(View.INVISIBLE);
                        iv_pic3.setVisibility(View.INVISIBLE);
                        iv_pic2.setImageResource(R.mipmap.add_picture_icon);
                    } else if (PicSize == 0) {
                        iv_pic5.setVisibility(View.INVISIBLE);
                        iv_pic4.setVisibility(View.INVISIBLE);
                        iv_pic3.setVisibility(View.INVISIBLE);
                        iv_pic2.setVisibility(View.INVISIBLE);
                        iv_pic1.setImageResource(R.mipmap.up_picture);
                        tv_pic1.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    if (PicSize == 2) {
                        iv_pic4.setVisibility(View.INVISIBLE);
                        iv_pic3.setImageResource(R.mipmap.add_picture_icon);
                    } else if (PicSize == 1) {
                        iv_pic4.setVisibility(View.INVISIBLE);
                        iv_pic3.setVisibility(View.INVISIBLE);
                        iv_pic2.setImageResource(R.mipmap.add_picture_icon);
                    } else if (PicSize == 0) {
                        iv_pic4.setVisibility(View.INVISIBLE);
                        iv_pic3.setVisibility(View.INVISIBLE);
                        iv_pic2.setVisibility(View.INVISIBLE);
                        iv_pic1.setImageResource(R.mipmap.up_picture);
                        tv_pic1.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (PicSize == 1) {
                        iv_pic3.setVisibility(View.INVISIBLE);
                        iv_pic2.setImageResource(R.mipmap.add_picture_icon);
                    } else if (PicSize == 0) {
                        iv_pic3.setVisibility(View.INVISIBLE);
                        iv_pic2.setVisibility(View.INVISIBLE);
                        iv_pic1.setImageResource(R.mipmap.up_picture);
                        tv_pic1.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    if (PicSize == 0) {
                        iv_pic2.setVisibility(View.INVISIBLE);
                        iv_pic1.setImageResource(R.mipmap.up_picture);
                        tv_pic1.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Builds and posts the form. Image fields come from linkhashMapHasUpload, so brief_imgs is a
     * JSON array of {"url": content}, in the order the photos were picked.
     */
    private void upLoadData() {
        // Collects uploaded results with brief images first in map order and the cover last; a
        // path without a recorded upload is left out, and so its field is left out too.
        LinkedHashMap<String, String> uploaded = new LinkedHashMap<>();
        for (String path : linkHashMapImgIntrocue.keySet()) {
            if (linkhashMapHasUpload.containsKey(path)) {
                uploaded.put(path, linkhashMapHasUpload.get(path));
            }
        }
        if (linkhashMapHasUpload.containsKey(pathCover)) {
            uploaded.put(pathCover, linkhashMapHasUpload.get(pathCover));
        }
        List<Param> params = new ArrayList<>();
        params.add(new Param("name", et_BName.getText().toString().trim()));
        params.add(new Param("author", et_BAuthor.getText().toString().trim()));

        // In edit mode only changed groups are sent: both flags give cover_url plus brief_imgs,
        // cover only gives cover_url, briefs only gives brief_imgs, and no change gives neither.
        if (!isAdd) {
            if (hasModifyCover && hasModifyBrief) {
                Iterator<Map.Entry<String, String>> iterator = uploaded.entrySet().iterator();
                JSONArray jsonArray = new JSONArray();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // The cover is told apart from brief images by comparing its key with
                    // pathCover, since both sit in the same map.
                    if (entry.getKey().equals(pathCover)) {
                        params.add(new Param("cover_url", entry.getValue()));
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.putOpt("url", entry.getValue());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }
                }
                params.add(new Param("brief_imgs", jsonArray.toString()));
            } else if (hasModifyCover && !hasModifyBrief) {
                Iterator<Map.Entry<String, String>> iterator = uploaded.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    if (entry.getKey().equals(pathCover)) {
                        params.add(new Param("cover_url", entry.getValue()));
                    }
                }
            } else if (!hasModifyCover && hasModifyBrief) {
                Iterator<Map.Entry<String, String>> iterator = uploaded.entrySet().iterator();
                JSONArray jsonArray = new JSONArray();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    if (!entry.getKey().equals(pathCover)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.putOpt("url", entry.getValue());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }
                }
                params.add(new Param("brief_imgs", jsonArray.toString()));
            }
        } else {
            // Adding sends both fields; brief_imgs is "[]" when no brief image has a recorded
            // upload.
            Iterator<Map.Entry<String, String>> iterator = uploaded.entrySet().iterator();
            JSONArray jsonArray = new JSONArray();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (entry.getKey().equals(pathCover)) {
                    params.add(new Param("cover_url", entry.getValue()));
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.putOpt("url", entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                }
            }
            params.add(new Param("brief_imgs", jsonArray.toString()));
        }


        // share_type and remark go in every request, in both modes.
        params.add(new Param("share_type", shareWay + ""));
        params.add(new Param("remark", et_Bmemo.getText().toString().trim()));
        String url;
        // Adding posts to books/add; editing posts to books/update and adds book_id.
        if (isAdd) {
            url = HttpUrls.BaseUrl + "books/add";
        } else {
            url = HttpUrls.BaseUrl + "books/update";
            params.add(new Param("book_id", book_id + ""));
        }
        // The parameter list is passed through CommonHttpParams.getSortParams before the async
        // post.
        HttpUtils.postAsyn(url, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<Object>>() {
            @Override
            public void onError(Request request, Exception e) {
                // A request error gives a generic toast for the current mode and logs the
                // exception message.
                if (isAdd) {
                    ToastUtil.toasts(mContext, "添加书籍失败，请稍后重试");
                } else {
                    ToastUtil.toasts(mContext, "修改书籍失败，请稍后重试");
                }
                Logger.i("lx", e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<Object> response) {
                // A result of 1 counts as success: a Message carrying the add or modify event id
                // is posted on the EventBus, a toast is shown, and the activity closes.
                if (response.getResult() == 1) {
                    if (isAdd) {
                        Message message = Message.obtain();
                        message.what = EventEmun.UI_EVENT_ADD_BOOK_FINISH;
                        EventBus.getDefault().post(message);
                        ToastUtil.toasts(mContext, "添加书籍成功");
                    } else {
                        Message message = Message.obtain();
                        message.what = EventEmun.UI_EVENT_MODIFY_BOOK_FINISH;
                        EventBus.getDefault().post(message);
                        ToastUtil.toasts(mContext, "修改书籍成功");
                    }
                    finish();
                } else {
                    // On any other result the server's error message is shown when present,
                    // otherwise the generic failure toast for the mode.
                    if (response.getError() != null && !TextUtils.isEmpty(response.getError().getMsg())) {
                        ToastUtil.toasts(mContext, response.getError().getMsg());
                    } else {
                        if (isAdd) {
                            ToastUtil.toasts(mContext, "添加书籍失败，请稍后重试");
                        } else {
                            ToastUtil.toasts(mContext, "修改书籍失败，请稍后重试");
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Undoes what the finish click did before posting, hiding the dialog and enabling
                // the button again.
                dismissLoadingDialog();
                btn_finish.setEnabled(true);
            }
        });

    }


    /**
     * Set true in onActivityResult when a cover or brief image is picked and never set back to
     * false, so once the user picks an image in edit mode, that group is re-uploaded and sent on
     * every later submit.
     */
    private boolean hasModifyCover = false;
    private boolean hasModifyBrief = false;

    /**
     * Starts one upload per path not yet uploaded, without waiting between them. The form is
     * posted from the success callback that brings the count of recorded uploads up to the
     * expected total: brief count + 1 when the cover is included, 1 for the cover alone, and the
     * brief count for brief images alone. For example, adding with three brief images posts after
     * the fourth success. When every path was uploaded before, the form is posted at once.
     */
    private synchronized void upLoadPicture() {
        // Same precondition as the finish click: without a cover path or at least one brief image
        // nothing is uploaded or posted.
        if (TextUtils.isEmpty(pathCover) || linkHashMapImgIntrocue == null || linkHashMapImgIntrocue.isEmpty()) {
            return;
        }
        // Chooses the images to upload: all of them when adding, only the changed groups when
        // editing. Editing with only a new cover puts just the cover in the list.
        LinkedHashMap<String, Bitmap> temp = new LinkedHashMap<>();
        if (!isAdd) {
            if (hasModifyCover) {
                temp.put(pathCover, coverBitmap);
            }
            if (hasModifyBrief) {
                temp.putAll(linkHashMapImgIntrocue);
            }
        } else {
            temp.put(pathCover, coverBitmap);
            temp.putAll(linkHashMapImgIntrocue);
        }
        Iterator<Map.Entry<String, Bitmap>> iterator = temp.entrySet().iterator();
        boolean started = false;
        while (iterator.hasNext()) {
            final Map.Entry<String, Bitmap> entry = iterator.next();
            // Images already uploaded are skipped; when every chosen image is skipped, started
            // stays false and the form is posted at the end.
            if (listHasUpload.contains(entry.getKey())) {
                continue;
            }
            started = true;

            // Each file goes up under the field name "image"; its callbacks capture the entry, so
            // each success records under its own path.
            FileUploadUtils.getInstance().uploadFile(entry.getKey(), "image", new FileUploadUtils.UpLoadListener() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(String content) {
                    // The contains checks keep each path recorded once even when its upload
                    // reports success twice.
                    if (!listHasUpload.contains(entry.getKey())) {
                        listHasUpload.add(entry.getKey());
                    }
                    if (!linkhashMapHasUpload.containsKey(entry.getKey())) {
                        linkhashMapHasUpload.put(entry.getKey(), content);
                    }

                    // linkhashMapHasUpload also holds uploads from earlier attempts, so results
                    // recorded before this call count toward the totals.
                    if (isAdd) {//添加
                        if (linkhashMapHasUpload.size() >= linkHashMapImgIntrocue.size() + 1) {//加封面
                            Logger.i("lx", "上传图片成功");
                            upLoadData();
                        }
                    } else {
                        if (hasModifyBrief && hasModifyCover) {
                            if (linkhashMapHasUpload.size() >= linkHashMapImgIntrocue.size() + 1) {//加封面
                                Logger.i("lx", "上传图片成功");
                                upLoadData();
                            }
                        } else if (!hasModifyBrief && hasModifyCover) {
                            if (linkhashMapHasUpload.size() >= 1) {//只有封面
                                Logger.i("lx", "上传图片成功");
                                upLoadData();
                            }
                        } else if (hasModifyBrief && !hasModifyCover) {
                            if (linkhashMapHasUpload.size() >= linkHashMapImgIntrocue.size()) {
                                Logger.i("lx", "上传图片成功");
                                upLoadData();
                            }
                        }
                    }
                }

                @Override
                public void onFail() {
                    ToastUtil.toasts(mContext, "上传图片失败,请重试");
                    dismissLoadingDialog();
                    btn_finish.setEnabled(true);
                }

                @Override
                public void onProgress(int uploadSize) {

                }
            });
        }
        // Every changed image was uploaded on an earlier attempt whose form post failed.
        if (!started) {
            upLoadData();
        }
    }


    private void showTakePhotoDialog() {
        // The cover opens the picker with no preselection; brief slots reopen it with the current
        // brief images preselected and a limit of 5, matching the five slots.
        if (imgFlag == 1) {
            chooseAndCropPictrue.openImagePicker();
        } else {
            ArrayList<String> mselectedPath = new ArrayList<>();
            if (linkHashMapImgIntrocue.size() > 0) {
                Iterator<Map.Entry<String, Bitmap>> iterator = linkHashMapImgIntrocue.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Bitmap> entry = iterator.next();
                    // Map keys are temp paths, so each is turned back into its source path for the
                    // picker; a key with no source path is left out, which makes prePicSize
                    // smaller than the map.
                    String selectedPictureSourcePath = ImageUtils.getSourceImagePathByTempImagePath(entry.getKey());
                    if (!TextUtils.isEmpty(selectedPictureSourcePath)) {
                        mselectedPath.add(selectedPictureSourcePath);
                    }
                }
            }
            prePicSize = mselectedPath.size();
            chooseAndCropPictrue.openImagePicker(mselectedPath, 5);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog is shown before the worker starts and every exit path of the worker posts its
        // dismissal to the main thread.
        showLoadingDialog("正在加载");
        TemporaryThreadManager.get().start(new Runnable() {
            public void run() {
                // The result comes back as paths joined by ";"; an empty string means nothing was
                // chosen, and the views are just refreshed.
                String selectedPicturePathParams = chooseAndCropPictrue.onActivityResult(requestCode, resultCode, data);
                if (TextUtils.isEmpty(selectedPicturePathParams)) {
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                        }
                    });
                    if (mPublishHandler != null) {
                        Message msg = new Message();
                        msg.what = UPDATE_VIEW_PREVIEW;
                        mPublishHandler.sendMessage(msg);
                    }
                } else {
                    String[] selectedPathArray = selectedPicturePathParams.split(";");
                    if (selectedPathArray == null || selectedPathArray.length == 0) {
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                            }
                        });
                        if (mPublishHandler != null) {
                            Message msg = new Message();
                            msg.what = UPDATE_VIEW_PREVIEW;
                            mPublishHandler.sendMessage(msg);
                        }
                    } else {
                        // A single path whose source lies under PHOTO_TEMP_SAVE_PATH is added to
                        // what is already there; any other result replaces the current cover or
                        // brief set, so those are cleared first.
                        boolean bNeedResetSelectedPictureCache = true;
                        if (selectedPathArray.length == 1) {
                            String currentTempPicturePath = selectedPathArray[0];
                            String currentSourcePicturePath = ImageUtils.getSourceImagePathByTempImagePath(currentTempPicturePath);
                            Logger.i("test", "单选时源路径为：" + currentSourcePicturePath);
                            if (!TextUtils.isEmpty(currentSourcePicturePath)
                                    && currentSourcePicturePath.contains(ChooseAndCropPictrue.PHOTO_TEMP_SAVE_PATH)) {
                                bNeedResetSelectedPictureCache = false;
                            }
                        }
                        if (bNeedResetSelectedPictureCache) {
                            // Clearing also wipes both upload records for the cover and brief
                            // images alike, so every image is uploaded again on the next finish.
                            resetSelectedPicturesCache(selectedPathArray.length);
                        }
                        for (String selectedPicturePath : selectedPathArray) {
                            Bitmap currentBitmap = chooseAndCropPictrue.decodePathAsBitmap(selectedPicturePath);
                            // Returning here skips the rest of the selection. Images already put
                            // into the map stay there, and the refresh shows what the map holds.
                            if (currentBitmap == null) {
                                HandlerUtils.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                    }
                                });
                                if (mPublishHandler != null) {
                                    Message msg = new Message();
                                    msg.what = UPDATE_VIEW_PREVIEW;
                                    mPublishHandler.sendMessage(msg);
                                }
                                Logger.e(TAG, "onActivityResult: currentBitmap is null!");
                                return;
                            }
                            // Images larger than the shorter screen side are scaled down so their
                            // longer side fits it. With a 1080 by 1920 screen and a 4000 by 3000
                            // bitmap the ratio is 1080/4000 = 0.27, giving about 1080 by 810.
                            int minScreenSize = Math.min(DensityUtil.getInstance(mContext).getWindowWidth(), DensityUtil.getInstance(mContext).getWindowHeight());
                            int maxBitmapSize = Math.max(currentBitmap.getWidth(), currentBitmap.getHeight());
                            if (maxBitmapSize > minScreenSize) {
                                float radio = minScreenSize / (float) maxBitmapSize;
                                Matrix matrix = new Matrix();//创建操作图片用的 Matrix 对象
                                matrix.postScale(radio, radio);
                                Logger.d(TAG, "onActivityResult: maxBitmapSize = " + maxBitmapSize + " radio = " + radio);
                                try {
                                    // If scaling throws, the error is logged and the unscaled
                                    // bitmap is kept and used.
                                    currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
                                } catch (final Throwable t) {
                                    t.printStackTrace();
                                    Logger.e(TAG, "onActivityResult: createBitmap exception:" + t.getMessage());
                                }
                            }
                            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                                // The selected path itself becomes the key or cover path, and the
                                // matching modify flag marks that group for upload in edit mode.
                                if (imgFlag == 1) {
                                    hasModifyCover = true;
                                    pathCover = selectedPicturePath;
                                    coverBitmap = currentBitmap;
                                } else {
                                    hasModifyBrief = true;
                                    linkHashMapImgIntrocue.put(selectedPicturePath, currentBitmap);
                                }
                            }
                        }
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                            }
                        });
                        // After the whole selection is stored, one refresh message redraws every
                        // slot on the main thread.
                        if (mPublishHandler != null) {
                            Message msg = new Message();
                            msg.what = UPDATE_VIEW_PREVIEW;
                            mPublishHandler.sendMessage(msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears both upload records, then either the cover or the brief set depending on imgFlag. For
     * brief images the slot reset is posted to the main thread because this runs on the worker; it
     * uses the same table as ClickDelete with prePicSize as the old count and the returned path
     * count as the new one. From 4 to 2, iv_pic5 and iv_pic4 are hidden and iv_pic3 shows the add
     * icon.
     */
    private void resetSelectedPicturesCache(final int PicSize) {
        listHasUpload.clear();
        linkhashMapHasUpload.clear();
        if (imgFlag == 1) {
            coverBitmap = null;
            pathCover = null;
        } else {
            linkHashMapImgIntrocue.clear();
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (prePicSize > PicSize) {
                        switch (prePicSize) {
                            case 5:
                                if (PicSize == 4) {
                                    iv_pic5.setImageResource(R.mipmap.add_picture_icon);
                                } else if (PicSize == 3) {
                                    iv_pic5.setVisibility(View.INVISIBLE);
                                    iv_pic4.setImageResource(R.mipmap.add_picture_icon);
                                } else if (PicSize == 2) {
                                    iv_pic5.setVisibility(View.INVISIBLE);
                                    iv_pic4.setVisibility(View.INVISIBLE);
                                    iv_pic3.setImageResource(R.mipmap.add_picture_icon);
                                } else if (PicSize == 1) {
                                    iv_pic5.setVisibility(View.INVISIBLE);
                                    iv_pic4.setVisibility(View.INVISIBLE);
                                    iv_pic3.setVisibility(View.INVISIBLE);
                                    iv_pic2.setImageResource(R.mipmap.add_picture_icon);
                                } else if (PicSize == 0) {
                                    iv_pic5.setVisibility(View.INVISIBLE);
                                    iv_pic4.setVisibility(View.INVISIBLE);
                                    iv_pic3.setVisibility(View.INVISIBLE);
                                    iv_pic2.setVisibility(View.INVISIBLE);
                                    iv_pic1.setImageResource(R.mipmap.up_picture);
                                    tv_pic1.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 4:
                                if (PicSize == 3) {
                                    iv_pic5.setVisibility(View.INVISIBLE);
                                    iv_pic4.setImageResource(R.mipmap.add_picture_icon);
                                } else if (PicSize == 2) {
                                    iv_pic5.setVisibility(View.INVISIBLE);
                                    iv_pic4.setVisibility(View.INVISIBLE);
                                    iv_pic3.setImageResource(R.mipmap.add_picture_icon);
                                } else if (PicSize == 1) {
                                    iv_pic5.setVisibility(View.INVISIBLE);
                                    iv_pic4.setVisibility(View.INVISIBLE);
                                    iv_pic3.setVisibility(View.INVISIBLE);
                                    iv_pic2.setImageResource(R.mipmap.add_picture_icon);
                                } else if (PicSize == 0) {
                                    iv_pic5.setVisibility(View.INVISIBLE);
                                    iv_pic4.setVisibility(View.INVISIBLE);
                                    iv_pic3.setVisibility(View.INVISIBLE);
                                    iv_pic2.setVisibility(View.INVISIBLE);
                                    iv_pic1.setImageResource(R.mipmap.up_picture);
                                    tv_pic1.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 3:
                                if (PicSize == 2) {
                                    iv_pic4.setVisibility(View.INVISIBLE);
                                    iv_pic3.setImageResource(R.mipmap.add_picture_icon);
                                } else if (PicSize == 1) {
                                    iv_pic4.setVisibility(View.INVISIBLE);
                                    iv_pic3.setVisibility(View.INVISIBLE);
                                    iv_pic2.setImageResource(R.mipmap.add_picture_icon);
                                } else if (PicSize == 0) {
                                    iv_pic4.setVisibility(View.INVISIBLE);
                                    iv_pic3.setVisibility(View.INVISIBLE);
                                    iv_pic2.setVisibility(View.INVISIBLE);
                                    iv_pic1.setImageResource(R.mipmap.up_picture);
                                    tv_pic1.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 2:
                                if (PicSize == 1) {
                                    iv_pic3.setVisibility(View.INVISIBLE);
                                    iv_pic2.setImageResource(R.mipmap.add_picture_icon);
                                } else if (PicSize == 0) {
                                    iv_pic3.setVisibility(View.INVISIBLE);
                                    iv_pic2.setVisibility(View.INVISIBLE);
                                    iv_pic1.setImageResource(R.mipmap.up_picture);
                                    tv_pic1.setVisibility(View.VISIBLE);
                                }
                                break;
                            case 1:
                                if (PicSize == 0) {
                                    iv_pic2.setVisibility(View.INVISIBLE);
                                    iv_pic1.setImageResource(R.mipmap.up_picture);
                                    tv_pic1.setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                    }
                }
            });

        }

    }

    /**
     * Runs on the main thread and reacts only to UPDATE_VIEW_PREVIEW; any other what is passed to
     * the base Handler unchanged.
     */
    @SuppressLint("HandlerLeak")
    private class PublishHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VIEW_PREVIEW:
                    showBackgroundPreview();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Called only by PublishHandler; it redraws through refreshImageView.
     */
    private void showBackgroundPreview() {
        refreshImageView();
    }

    /**
     * Rebuilds the image area from state: all delete icons are hidden first, then shown again for
     * the cover and for slots 1 to n of the n brief images. It sets the cover and brief validity
     * flags and ends by updating the finish button background.
     */
    private void refreshImageView() {
        iv_up_delete.setVisibility(View.GONE);
        iv_pic1_delete.setVisibility(View.GONE);
        iv_pic2_delete.setVisibility(View.GONE);
        iv_pic3_delete.setVisibility(View.GONE);
        iv_pic4_delete.setVisibility(View.GONE);
        iv_pic5_delete.setVisibility(View.GONE);
        // The cover counts as set only with a non-empty path and a bitmap that is not recycled;
        // otherwise the placeholder and hint come back and the cover flag is false.
        if (!TextUtils.isEmpty(pathCover) && coverBitmap != null && !coverBitmap.isRecycled()) {
            iv_upBook.setImageBitmap(coverBitmap);
            iv_up_delete.setVisibility(View.VISIBLE);
            if (tv_upBook.getVisibility() == View.VISIBLE) {
                tv_upBook.setVisibility(View.GONE);
            }
            isBMemeoPicVaild = true;
        } else {
            iv_upBook.setImageResource(R.mipmap.up_picture);
            if (tv_upBook.getVisibility() == View.GONE) {
                tv_upBook.setVisibility(View.VISIBLE);
            }
            isBMemeoPicVaild = false;
        }
        if (linkHashMapImgIntrocue.size() > 0) {
            Iterator<Map.Entry<String, Bitmap>> iterator = linkHashMapImgIntrocue.entrySet().iterator();
            int i = 0;
            // Each filled slot also makes the next slot visible so an add slot appears after the
            // last image. Slots are never hidden here; that is left to ClickDelete and
            // resetSelectedPicturesCache.
            while (iterator.hasNext()) {
                Map.Entry<String, Bitmap> entry = iterator.next();
                if (i == 0) {
                    iv_pic1.setImageBitmap(entry.getValue());
                    if (tv_pic1.getVisibility() == View.VISIBLE) {
                        tv_pic1.setVisibility(View.GONE);
                    }
                    if (iv_pic2.getVisibility() == View.INVISIBLE) {
                        iv_pic2.setVisibility(View.VISIBLE);
                    }
                } else if (i == 1) {
                    iv_pic2.setImageBitmap(entry.getValue());
                    if (iv_pic3.getVisibility() == View.INVISIBLE) {
                        iv_pic3.setVisibility(View.VISIBLE);
                    }
                } else if (i == 2) {
                    iv_pic3.setImageBitmap(entry.getValue());
                    if (iv_pic4.getVisibility() == View.INVISIBLE) {
                        iv_pic4.setVisibility(View.VISIBLE);
                    }
                } else if (i == 3) {
                    iv_pic4.setImageBitmap(entry.getValue());
                    if (iv_pic5.getVisibility() == View.INVISIBLE) {
                        iv_pic5.setVisibility(View.VISIBLE);
                    }
                } else if (i == 4) {
                    iv_pic5.setImageBitmap(entry.getValue());
                }
                i++;
            }

            // With n images the delete icons of slots 1 to n are shown. Three images show the
            // icons on iv_pic1, iv_pic2 and iv_pic3.
            switch (linkHashMapImgIntrocue.size()) {
                case 1:
                    iv_pic1_delete.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    iv_pic1_delete.setVisibility(View.VISIBLE);
                    iv_pic2_delete.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    iv_pic1_delete.setVisibility(View.VISIBLE);
                    iv_pic2_delete.setVisibility(View.VISIBLE);
                    iv_pic3_delete.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    iv_pic1_delete.setVisibility(View.VISIBLE);
                    iv_pic2_delete.setVisibility(View.VISIBLE);
                    iv_pic3_delete.setVisibility(View.VISIBLE);
                    iv_pic4_delete.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    iv_pic1_delete.setVisibility(View.VISIBLE);
                    iv_pic2_delete.setVisibility(View.VISIBLE);
                    iv_pic3_delete.setVisibility(View.VISIBLE);
                    iv_pic4_delete.setVisibility(View.VISIBLE);
                    iv_pic5_delete.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // At least one brief image makes the brief flag true; together with the finish check's
        // size test this requires one or more brief images before submitting.
        if(linkHashMapImgIntrocue.size() >= 1){
            isBIntroceVaild = true;
        }else{
            isBIntroceVaild = false;
        }
        isFinishVaild();
    }
}
