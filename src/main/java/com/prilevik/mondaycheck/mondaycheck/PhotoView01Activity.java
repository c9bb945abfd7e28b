/*
 * Pages through up to ten clock photos passed in by intent, one ViewPager page per photo whose
 * file exists in Val.PHOTOS_FOLDER. Each page is titled with its photo's 1-based list position.
 * onCreate runs initProperties, setViews and display in that order, because the later two read the
 * fields the first one sets. When the editable extra is true the delete layout is shown. Deleting
 * removes the current photo through ClockController, shrinks the list, redraws the pager and, for
 * photos with a positive idSql, syncs through HeadViewController. The hardware back key is
 * ignored. The layout's back button, or deleting the last photo, returns the possibly shortened
 * list as the activity result.
 */
package com.prilevik.mondaycheck.mondaycheck;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilevik.mondaycheck.mondaycheck.controllers.ClockController;
import com.prilevik.mondaycheck.mondaycheck.controllers.HeadViewController;
import com.prilevik.mondaycheck.mondaycheck.dao.ClockPhoto;
import com.prilevik.mondaycheck.mondaycheck.tools.Tools;
import com.prilevik.mondaycheck.mondaycheck.utils.DialogUtil;
import com.prilevik.mondaycheck.mondaycheck.values.Val;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//照片浏览activity
public class PhotoView01Activity extends AppCompatActivity {
    /**
     * The same key carries the Serializable List<ClockPhoto> in the incoming intent and in the
     * result intent.
     */
    public static final String EXTRA_NAME_CLOCK_PHOTO_LIST = "ClockPhotoList";
    public static final String EXTRA_NAME_INDEX_OF_FOCUSED = "ClockPhotoIndexOfFocused";
    public static final String EXTRA_NAME_EDITABLE = "Editable";
    HeadViewController _headViewController;
    DialogUtil _dialogUtil;
    ProgressDialog _progressDialog;
    ClockController _clockController;
    List<ClockPhoto> _listClockPhoto;
    /**
     * This is a pager page index, not a list index. Display scrolls to it, and deletion updates
     * it.
     */
    int _intIndexOfFocused;
    ViewPager _viewPagerPhoto;
    ImageView _imagePhoto01;
    ImageView _imagePhoto02;
    ImageView _imagePhoto03;
    ImageView _imagePhoto04;
    ImageView _imagePhoto05;
    ImageView _imagePhoto06;
    ImageView _imagePhoto07;
    ImageView _imagePhoto08;
    ImageView _imagePhoto09;
    ImageView _imagePhoto10;
    View _viewTabPhoto01;
    View _viewTabPhoto02;
    View _viewTabPhoto03;
    View _viewTabPhoto04;
    View _viewTabPhoto05;
    View _viewTabPhoto06;
    View _viewTabPhoto07;
    View _viewTabPhoto08;
    View _viewTabPhoto09;
    View _viewTabPhoto10;
    LinearLayout _layoutRightButton;
    /**
     * Controls only whether the right-hand button layout is visible.
     */
    boolean _boolEditabled; //是否可编辑












    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_view01);
        this.initProperties();
        this.setViews();
        this.display();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver held by the head controller so it does not outlive the
        // activity.
        if(_headViewController!=null)
            _headViewController.deleteRegisterReceiver();
    }

    /**
     * The empty body swallows the back key, so the user can leave only through buttonBack, which
     * always sets a result.
     */
    @Override
    public void onBackPressed() {  //禁用返回键
    }



    //Method
    //初始化属性
    void initProperties(){
        //接收外部数据
        this._listClockPhoto=(List<ClockPhoto>)this.getIntent().getSerializableExtra(PhotoView01Activity.EXTRA_NAME_CLOCK_PHOTO_LIST);  //照片列表
        // The photo list must be non-null, because display calls size() on it. The index defaults
        // to -1 when absent and is passed unchanged to setCurrentItem.
        this._intIndexOfFocused=this.getIntent().getIntExtra(PhotoView01Activity.EXTRA_NAME_INDEX_OF_FOCUSED,-1); //默认索引
        this._boolEditabled=this.getIntent().getBooleanExtra(PhotoView01Activity.EXTRA_NAME_EDITABLE,false); //是否可编辑
        //其他属性
        this._headViewController=new HeadViewController(this);
        //布局控件
        this._viewPagerPhoto=(ViewPager)this.findViewById(R.id.viewPagerPhoto);
        // Ten page views are inflated from the same layout, one for each list index 0 to 9 that
        // display handles. They are inflated once and reused on every redisplay.
        LayoutInflater layoutInflater= LayoutInflater.from(this);
        this._viewTabPhoto01=layoutInflater.inflate(R.layout.view_photo,null);
        this._imagePhoto01=(ImageView)this._viewTabPhoto01.findViewById(R.id.imageViewPhoto);
        this._viewTabPhoto02=layoutInflater.inflate(R.layout.view_photo,null);
        this._imagePhoto02=(ImageView)this._viewTabPhoto02.findViewById(R.id.imageViewPhoto);
        this._viewTabPhoto03=layoutInflater.inflate(R.layout.view_photo,null);
        this._imagePhoto03=(ImageView)this._viewTabPhoto03.findViewById(R.id.imageViewPhoto);
        this._viewTabPhoto04=layoutInflater.inflate(R.layout.view_photo,null);
        this._imagePhoto04=(ImageView)this._viewTabPhoto04.findViewById(R.id.imageViewPhoto);
        this._viewTabPhoto05=layoutInflater.inflate(R.layout.view_photo,null);
        this._imagePhoto05=(ImageView)this._viewTabPhoto05.findViewById(R.id.imageViewPhoto);
        this._viewTabPhoto06=layoutInflater.inflate(R.layout.view_photo,null);
        this._imagePhoto06=(ImageView)this._viewTabPhoto06.findViewById(R.id.imageViewPhoto);
        this._viewTabPhoto07=layoutInflater.inflate(R.layout.view_photo,null);
        this._imagePhoto07=(ImageView)this._viewTabPhoto07.findViewById(R.id.imageViewPhoto);
        this._viewTabPhoto08=layoutInflater.inflate(R.layout.view_photo,null);
        this._imagePhoto08=(ImageView)this._viewTabPhoto08.findViewById(R.id.imageViewPhoto);
        this._viewTabPhoto09=layoutInflater.inflate(R.layout.view_photo,null);
        this._imagePhoto09=(ImageView)this._viewTabPhoto09.findViewById(R.id.imageViewPhoto);
        this._viewTabPhoto10=layoutInflater.inflate(R.layout.view_photo,null);
        this._imagePhoto10=(ImageView)this._viewTabPhoto10.findViewById(R.id.imageViewPhoto);
        this._layoutRightButton=(LinearLayout)this.findViewById(R.id.layoutRightButton);
    }

    //设置视图
    void setViews(){
        //返回键
        Button buttonBack=(Button)this.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new FinishClickListener());
        //删除键
        Button buttonDeleteSubmit=(Button)this.findViewById(R.id.buttonDeleteSubmit);
        buttonDeleteSubmit.setOnClickListener(new DeletePhotoClickListener());
        //layout right button
        if(this._boolEditabled)
            this._layoutRightButton.setVisibility(View.VISIBLE);
        else this._layoutRightButton.setVisibility(View.GONE);
    }

    //显示
    void display(){
        //titleBar
        if(_headViewController!=null)
            _headViewController.showHeadText();
        //Viewpager
        ArrayList<View> viewListPager=new ArrayList<>();
        // Titles are kept parallel to the pages. The delete handler parses a title back into a
        // list index, so a title must stay the two-digit 1-based list position.
        ArrayList<String> titleListPager=new ArrayList<>();
        //清空所有照片视图
        this._imagePhoto01.setImageResource(android.R.color.transparent);
        this._imagePhoto02.setImageResource(android.R.color.transparent);
        this._imagePhoto03.setImageResource(android.R.color.transparent);
        this._imagePhoto04.setImageResource(android.R.color.transparent);
        this._imagePhoto05.setImageResource(android.R.color.transparent);
        this._imagePhoto06.setImageResource(android.R.color.transparent);
        this._imagePhoto07.setImageResource(android.R.color.transparent);
        this._imagePhoto08.setImageResource(android.R.color.transparent);
        this._imagePhoto09.setImageResource(android.R.color.transparent);
        this._imagePhoto10.setImageResource(android.R.color.transparent);
        // List entries at index 10 or later match no case and get no page.
        for(int i=0;i<this._listClockPhoto.size();i++){
            ClockPhoto clockPhoto=this._listClockPhoto.get(i);
            File filePhoto=new File(Val.PHOTOS_FOLDER,clockPhoto.filename);
            // A missing file means no page, so page and list indices can diverge. Example: with 3
            // photos and file 0 missing, the pages are titled "02" and "03", and page 0 is list
            // index 1.
            if(filePhoto.exists()){  //如果照片文件存在
                //加入照片视图
                switch (i){
                    case 0:
                        this._imagePhoto01.setImageURI(Uri.fromFile(filePhoto));
                        viewListPager.add(this._viewTabPhoto01);
                        titleListPager.add("01");
                        break;
                    case 1:
                        this._imagePhoto02.setImageURI(Uri.fromFile(filePhoto));
                        viewListPager.add(this._viewTabPhoto02);
                        titleListPager.add("02");
                        break;
                    case 2:
                        this._imagePhoto03.setImageURI(Uri.fromFile(filePhoto));
                        viewListPager.add(this._viewTabPhoto03);
                        titleListPager.add("03");
                        break;
                    case 3:
                        this._imagePhoto04.setImageURI(Uri.fromFile(filePhoto));
                        viewListPager.add(this._viewTabPhoto04);
                        titleListPager.add("04");
                        break;
                    case 4:
                        this._imagePhoto05.setImageURI(Uri.fromFile(filePhoto));
                        viewListPager.add(this._viewTabPhoto05);
                        titleListPager.add("05");
                        break;
                    case 5:
                        this._imagePhoto06.setImageURI(Uri.fromFile(filePhoto));
                        viewListPager.add(this._viewTabPhoto06);
                        titleListPager.add("06");
                        break;
                    case 6:
                        this._imagePhoto07.setImageURI(Uri.fromFile(filePhoto));
                        viewListPager.add(this._viewTabPhoto07);
                        titleListPager.add("07");
                        break;
                    case 7:
                        this._imagePhoto08.setImageURI(Uri.fromFile(filePhoto));
                        viewListPager.add(this._viewTabPhoto08);
                        titleListPager.add("08");
                        break;
                    case 8:
                        this._imagePhoto09.setImageURI(Uri.fromFile(filePhoto));
                        viewListPager.add(this._viewTabPhoto09);
                        titleListPager.add("09");
                        break;
                    case 9:
                        this._imagePhoto10.setImageURI(Uri.fromFile(filePhoto));
                        viewListPager.add(this._viewTabPhoto10);
                        titleListPager.add("10");
                        break;
                }
            }
        }
        // A new adapter is built on every call, so removed photos disappear from the pager.
        PagerAdapter pagerAdapter=new DefaultPagerAdapter(viewListPager,titleListPager);
        this._viewPagerPhoto.setAdapter(pagerAdapter);
        // The page is selected with smooth scrolling on the rebuilt adapter.
        this._viewPagerPhoto.setCurrentItem(this._intIndexOfFocused,true);
    }

    //关闭等待
    void dismissWaiting(){
        // The first call only creates _dialogUtil and dismisses nothing. Later calls dismiss the
        // stored progress dialog, so the delete handler calls this before it uses _dialogUtil.
        if(this._dialogUtil!=null)
            this._dialogUtil.DismissProgressDialog(this._progressDialog);
        else this._dialogUtil=new DialogUtil(this);
    }




    //Class
    //返回Button ClickListener
    private class FinishClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Intent intent=new Intent();
            // The list may be shorter than the one received, reflecting deletions made here.
            intent.putExtra(PhotoView01Activity.EXTRA_NAME_CLOCK_PHOTO_LIST,(Serializable)PhotoView01Activity.this._listClockPhoto);
            PhotoView01Activity.this.setResult(RESULT_OK,intent);
            PhotoView01Activity.this.finish();  //关闭该Activity
        }
    }

    //删除照片 ClickListener
    private class DeletePhotoClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // With no page shown there is nothing to delete and no progress dialog is shown.
            if(PhotoView01Activity.this._viewPagerPhoto.getAdapter().getCount()==0) return;  //无照片
            // Guarantees _dialogUtil exists before ShowProgressDialog and closes any earlier
            // progress dialog.
            dismissWaiting();
            PhotoView01Activity.this._progressDialog=PhotoView01Activity.this._dialogUtil.ShowProgressDialog("",PhotoView01Activity.this.getString(R.string.Prompt_InTheImplementation),false);
            // The focused page index is mapped to the list through its title, not used as a list
            // index directly.
            int intIndexFocused=PhotoView01Activity.this._viewPagerPhoto.getCurrentItem();
            // Pages skip photos whose file is missing; a page's title is its photo's list index plus 1.
            ClockPhoto clockPhoto=PhotoView01Activity.this._listClockPhoto.get(Integer.parseInt(PhotoView01Activity.this._viewPagerPhoto.getAdapter().getPageTitle(intIndexFocused).toString())-1);
            // The controller is created lazily on the first deletion and reused after that.
            if(PhotoView01Activity.this._clockController==null)
                PhotoView01Activity.this._clockController=new ClockController();
            //删除该照片数据
            PhotoView01Activity.this._clockController.deletePhoto(clockPhoto,false);
            //存储该次的照片焦点索引
            if(intIndexFocused<PhotoView01Activity.this._listClockPhoto.size()-1)
                PhotoView01Activity.this._intIndexOfFocused=intIndexFocused;
            else PhotoView01Activity.this._intIndexOfFocused=PhotoView01Activity.this._listClockPhoto.size()-2;
            //删除列表数据
            PhotoView01Activity.this._listClockPhoto.remove(clockPhoto);
            //重新显示该照片列表
            PhotoView01Activity.this.display();
            // Closes the progress dialog shown at the start of the handler.
            dismissWaiting();
            //上传打卡资料（与网络数据同步）
            if(clockPhoto.idSql>0){
                if(PhotoView01Activity.this._headViewController==null)
                    PhotoView01Activity.this._headViewController=new HeadViewController(PhotoView01Activity.this);
                // Offline, it shows a toast and the head controller's offline data. Online, it
                // calls uploadOfflineData instead.
                if(!Tools.networkConnected(PhotoView01Activity.this)){  //若网络不通
                    PhotoView01Activity.this._dialogUtil.ShowToast(PhotoView01Activity.this.getString(R.string.Prompt_NetworkUnreachable002)); //提示网络未连通
                    PhotoView01Activity.this._headViewController.showOfflineData(); //显示离线资料
                } else PhotoView01Activity.this._headViewController.uploadOfflineData(); //上传打卡资料（与网络同步）
            }
            //若该照片数据为空
            if(PhotoView01Activity.this._listClockPhoto.size()==0){
                Intent intent=new Intent();
                intent.putExtra(PhotoView01Activity.EXTRA_NAME_CLOCK_PHOTO_LIST,(Serializable)PhotoView01Activity.this._listClockPhoto);
                PhotoView01Activity.this.setResult(RESULT_OK,intent);
                PhotoView01Activity.this.finish();  //关闭该Activity
            }
        }
    }
}
