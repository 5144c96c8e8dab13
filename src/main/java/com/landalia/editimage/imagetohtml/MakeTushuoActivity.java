/*
 * Lets the user pick an image, give it a title and text, and turn it into a stored HTML page,
 * while listing the pages already saved in the app's Room database. Tapping the button checks
 * write-storage permission, asking for it if needed, and then opens the system picker. The picked
 * path goes into imagePath, and message 16 shows a dialog for the title and text. Confirming
 * queues a task on the single-thread executor that saves the entry, writes the HTML file, and
 * sends message 17. Message 17 reloads the list and opens the new page. The handler is what brings
 * each step back onto the UI thread.
 */
package com.landalia.editimage.imagetohtml;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landalia.editimage.imagetohtml.adapter.HtmlImageAdapter;
import com.landalia.editimage.imagetohtml.storage.HtmlFileUtils;
import com.landalia.editimage.imagetohtml.storage.HtmlStorageChecker;
import com.landalia.editimage.imagetohtml.util.HtmlBuilder;
import com.landalia.plugincommonbase.utils.UriUtils;
import com.landalia.editimage.room.AppDatabase;
import com.landalia.editimage.room.entity.HtmlImageEntity;
import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.plugincommonbase.util.StatusBarUtils;
import com.landalia.pluginmain.AppContextHolder;
import com.landalia.pluginmain.ad.AdHelper;
import com.landalia.pluginmain.executor.BackgroundExecutorHolder;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.yctpscqapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MakeTushuoActivity extends BaseActivity {

    /**
     * Set in onActivityResult and read both by the dialog and by the generation task, which copies
     * it when it starts running, not when it is queued.
     */
    private String imagePath="";
    /**
     * Lets the anonymous listeners, the handler and the background tasks reach this activity as a
     * Context.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private FloatingActionButton fabAdd;
    private HtmlImageAdapter adapter;
    /**
     * The same list instance is handed to the adapter in onCreate, so it must be changed in place
     * and never replaced, or the adapter would keep showing the old list.
     */
    private List<HtmlImageEntity> imageEntities;
    /**
     * Having one thread means generations run one at a time, in the order they were confirmed.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Lets queued generations finish, then ends the thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    /**
     * These view fields are reassigned each time showImageDialog runs, so the OK listener always
     * reads the fields of the most recently inflated dialog.
     */
    private View dialogView;
    private TextView pathText;
    private TextInputLayout titleLayout;
    private TextInputLayout contentLayout;
    private ImageView dialogImage;

    /**
     * Request code 0 here must match case 0 in onActivityResult, or the picked image is ignored.
     */
    private void openImagePicker(){
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 0);
    }

    /**
     * Runs the DAO query on the calling thread. It is only called from the handler, so that is the
     * main thread. The whole list is swapped out, so the adapter is told about all of it rather
     * than single items.
     */
    private void reloadEntities(){
        imageEntities.clear();
        List<HtmlImageEntity> list=AppDatabase.getInstance(activity).htmlImageDao().getAllEntity();
        imageEntities.addAll(list);
        adapter.notifyDataSetChanged();
    }
    /**
     * Bound to the main looper so work posted from the executor thread touches views on the UI
     * thread. Message 16 means an image was picked; 17 means the HTML was written, with its
     * HtmlImageEntity in obj.
     */
    Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 16:{
                    // 图片已选择
                    showImageDialog(activity);
                    break;
                }
                case 17:{
                    // HTML 已生成
                    reloadEntities();
                    HtmlImageEntity entity=(HtmlImageEntity) msg.obj;
                    // The first two arguments are the new HTML file and the image that page was
                    // built from; the last three are passed empty.
                    HtmlWebViewActivity.start(activity,entity.htmlPath,entity.imgPath,"","","");
                    break;
                }
                default:{
                    break;
                }
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("MakeTushuoActivity", "onActivityResult: ");
        // Stays empty unless the picker result is request 0 with RESULT_OK, and an empty path
        // posts nothing.
        String path="";
        switch (requestCode){
            case 0:{
                if (resultCode==RESULT_OK){
                    Log.i("MakeTushuoActivity", "onActivityResult: SELECT_PHOTO");
                    path=UriUtils.getPath(activity,data.getData());
                }
                break;
            }
        }

        if (!path.isEmpty()){
            imagePath=path;
            // Sending a message instead of calling showImageDialog directly delays the dialog
            // until after this callback has returned, but it still shows on the main thread.
            handler.sendEmptyMessage(16);
            Log.i("MakeTushuoActivity", "onActivityResult: "+path);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_tushuo);
        activity=this;
        StatusBarUtils.setStatusBarColor(this,Color.BLACK);
        fabAdd=findViewById(R.id.fab);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing, the picker is opened later by
                // onRequestPermissionsResult under request code 1. Nothing happens if the user
                // refuses.
                if (ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                    Log.i("MakeTushuoActivity", "onClick: 申请权限");
                    ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                }
                else{
                    openImagePicker();
                }
            }
        });
        recyclerView=findViewById(R.id.rcv_home);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.hasFixedSize();
        // The first load fills the list before the adapter exists. reloadEntities cannot be used
        // here, because its notifyDataSetChanged call would run on a null adapter.
        imageEntities=new ArrayList<>();
        List<HtmlImageEntity> list=AppDatabase.getInstance(activity).htmlImageDao().getAllEntity();
        imageEntities.addAll(list);
        adapter=new HtmlImageAdapter(this,imageEntities);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 1:{
                // grantResults can be empty when the permission request is interrupted, so its
                // length is checked before the first entry is read.
                if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    Log.i("MakeTushuoActivity", "onClick: 申请权限成功");
                    openImagePicker();
                }else{
                    Log.i("MakeTushuoActivity", "onClick: 申请权限失败");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is requested again on every resume, including a return from the picker or
        // from the opened page.
        AdHelper.loadBannerAd(this,R.id.ad_relativeLayout);
    }

    /**
     * The layout is inflated through the activity's own inflater. The context argument is used
     * only for the image load, the strings and the dialog builder.
     */
    void showImageDialog(Context context) {
        LayoutInflater factory = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        // A fresh view is inflated with no parent each time, because the builder attaches it to
        // the dialog itself.
        dialogView = factory.inflate(R.layout.dialog_home, null);

        pathText=dialogView.findViewById(R.id.tv_imgpath);
        titleLayout=dialogView.findViewById(R.id.til_title);
        contentLayout=dialogView.findViewById(R.id.til_content);
        dialogImage=dialogView.findViewById(R.id.iv_dialog_img);
        Glide.with(context).load(imagePath).into(dialogImage);
        // Shows the save-path label followed by the path of the picked image.
        pathText.setText(context.getString(R.string.save_path)+imagePath);

        new AlertDialog.Builder(context).setView(dialogView).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Empty title or text are passed on unchanged; nothing checks them here.
                String title = titleLayout.getEditText().getText().toString();
                String content = contentLayout.getEditText().getText().toString();
                generateTushuoHtml(title,content);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 取消，不做任何操作
            }
        }).create().show();
    }

    private void generateTushuoHtml(final String title, final String content){
        Log.i("MakeTushuoActivity", "makeTushuoHTML: begin");
        // After onDestroy has shut the executor down, a confirmation is silently dropped. Without
        // this check, execute would throw RejectedExecutionException.
        if (!executor.isShutdown()){
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Taking a local copy means the entity, the built HTML and the page opened
                    // later all use the same path, even if imagePath changes during the run.
                    String imgPath=imagePath;
                    // A UUID is 36 characters; removing its 4 hyphens leaves 32 hex digits, so the
                    // name comes to 37 characters, for example 32 hex digits followed by ".html".
                    String htmlName= UUID.randomUUID().toString().replaceAll("-","")+".html";
                    String htmlPath= HtmlFileUtils.getHtmlPath(htmlName);
                    Context context=AppContextHolder.getContext();
                    HtmlStorageChecker htmlStorageChecker=HtmlStorageChecker.getInstance(context);
                    // Stores the boolean as 1 or 0 in the entity's int field.
                    int isLaboratory=htmlStorageChecker.isLaboratory()?1:0;

                    HtmlImageEntity entity=new HtmlImageEntity();
                    entity.htmlName=htmlName;
                    entity.htmlPath=htmlPath;
                    entity.content=content;
                    entity.title=title;
                    entity.imgPath=imgPath;
                    entity.isLaboratory=isLaboratory;
                    // The insert is handed to another executor, so this thread goes on to build
                    // and write the file without waiting for the database.
                    BackgroundExecutorHolder.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            AppDatabase.getInstance(activity).htmlImageDao().insertOne(entity);
                        }
                    });
                    String html= HtmlBuilder.buildHtml(imgPath,title,content);
                    HtmlFileUtils.writeFile(htmlPath,html);

                    // Posted only after writeFile returns, so the page opened for message 17
                    // already has its file, and through the insert's single-thread executor, so
                    // the list reloaded for it already has the new row.
                    Message message=new Message();
                    message.what=17;
                    message.obj=entity;
                    // This runs on the background executor, but the handler is bound to the main
                    // looper, so message 17 is still handled on the UI thread.
                    BackgroundExecutorHolder.getExecutor().execute(() -> handler.sendMessage(message));
                }
            });

        }
    }
}
