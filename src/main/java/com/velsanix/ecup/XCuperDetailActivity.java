/*
 * Builds a detail screen from fixed in-code lists of image URLs: a ViewPager of header pictures
 * with a row of indicator dots under it, a non-scrolling grid of user images, and a horizontal
 * RecyclerView of click-record images. onCreate sets the layout, then findViews fills the three
 * lists and wires each to its adapter. The dot array is sized from the header picture list and
 * created before the pager, and onPageSelected later indexes into it with the pager position, so
 * the two must stay the same length. Tapping a click-record item shows its view tag in a toast.
 */
package com.velsanix.ecup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velsanix.ecup.adapter.XCupeUserListAdapter;
import com.velsanix.ecup.adapter.XCuperClickRecordRankAdapter;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.util.DensityUtil;
import com.velsanix.ecup.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own pager so the dots follow the current page; only onPageSelected does any work.
 */
public class XCuperDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private LayoutInflater inflator;
    private LinearLayout bottomDotContainer;
    /**
     * One dot view per header picture, filled by createDotWidget; index i matches pager page i.
     */
    private ImageView[] imageViewArr;
    private List<String> xCupPicList;
    private List<String> mPicList;
    private List<String> userList;
    private NoScrollGridView xCupUserListGridView;
    private XCupeUserListAdapter xCupUserListAdapter;


    private RecyclerView xCupClickRecyclerView;
    private XCuperClickRecordRankAdapter clickRankAdapter;
    private ViewPager mViewPager;
    private ImagePagerAdapter imagePagerAdapter;
    private LinearLayout statusBarLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcup_detail);
        // Shared inflater used by createDotWidget, so it must be set before findViews runs.
        this.inflator=LayoutInflater.from(this);
        getIntentData();
        initTopViews();
        setTopViews();
        findViews();

    }

    private void initStatusBar(){
        statusBarLayout=(LinearLayout)findViewById(R.id.status_bar);
        // Shows the status bar placeholder only when the inherited iskitkat flag is set, otherwise
        // removes it from the layout.
        if(iskitkat){
            statusBarLayout.setVisibility(View.VISIBLE);
        }else{
            statusBarLayout.setVisibility(View.GONE);
        }
    }

    private void initXCupList(){
        xCupPicList=new ArrayList<String>();
        // Fixed header picture URLs; repeated entries are allowed and each gets its own page and
        // dot, so these four entries give four pages.
        xCupPicList.add("http://pic22.nipic.com/20120720/10499111_141820364115_2.jpg");
        xCupPicList.add("http://pic15.nipic.com/20110717/5713677_093454493000_2.jpg");
        xCupPicList.add("http://pic22.nipic.com/20120720/10499111_141820364115_2.jpg");
        xCupPicList.add("http://pic22.nipic.com/20120720/10499111_141820364115_2.jpg");
    }

    private void initmPicList(){
        // Feeds the click-record RecyclerView; nine entries give nine horizontal items.
        mPicList=new ArrayList<>();
        mPicList.add("http://img04.store.sogou.com/app/a/10010016/b53a548c9c6891af187b03002e9513c");
        mPicList.add("http://img03.store.sogou.com/app/a/10010016/630900b1f5acfbc101b4f68a1869619ef");
        mPicList.add("http://img04.store.sogou.com/app/a/10010016/7a19d9084882a3965355f63a8d0b8755");
        mPicList.add("http://img02.store.sogou.com/app/a/10010016/e15907cf3c42de46626bc421e1ed333a");
        mPicList.add("http://img04.store.sogou.com/app/a/10010016/bbb05fd3005905107dc4e0ea6391e8cf");
        mPicList.add("http://img03.store.sogou.com/app/a/10010016/d53b05eadfdafcc593b7bd359910cd4a");
        mPicList.add("http://img04.store.sogou.com/app/a/10010016/aa5b9f71fa1f7fe867e42aa7821612a0");
        mPicList.add("http://img01.store.sogou.com/app/a/10010016/15fe1e7931dfd3bf50b3e03d217625fe");
        mPicList.add("http://img03.store.sogou.com/app/a/10010016/eeab0a88fff92c34cf681e9a9d720b29");
    }

    private void initUserList(){
        // Feeds the user grid; duplicate URLs are kept as separate cells.
        userList=new ArrayList<>();
        userList.add("http://img03.store.sogou.com/app/a/10010016/d53b05eadfdafcc593b7bd359910cd4a");
        userList.add("http://img03.store.sogou.com/app/a/10010016/eeab0a88fff92c34cf681e9a9d720b29");
        userList.add("http://img03.store.sogou.com/app/a/10010016/d53b05eadfdafcc593b7bd359910cd4a");
        userList.add("http://img04.store.sogou.com/app/a/10010016/7a19d9084882a3965355f63a8d0b8755");
        userList.add("http://img02.store.sogou.com/app/a/10010016/e15907cf3c42de46626bc421e1ed333a");
        userList.add("http://img01.store.sogou.com/app/a/10010016/15fe1e7931dfd3bf50b3e03d217625fe");
        userList.add("http://img03.store.sogou.com/app/a/10010016/eeab0a88fff92c34cf681e9a9d720b29");
        userList.add("http://img02.store.sogou.com/app/a/10010016/e15907cf3c42de46626bc421e1ed333a");
    }

    private void findViews() {
        initXCupList();
        initmPicList();
        initUserList();
        initStatusBar();
        // Sized before createDotWidget fills it and before the pager is attached, since both rely
        // on its length matching xCupPicList.
        imageViewArr=new ImageView[xCupPicList.size()];
        xCupUserListGridView=(NoScrollGridView) findViewById(R.id.xcup_detail_user_list_gridview);
        xCupUserListAdapter=new XCupeUserListAdapter(this,userList);
        xCupUserListGridView.setFocusable(false);
        xCupUserListGridView.setAdapter(xCupUserListAdapter);
        bottomDotContainer=(LinearLayout)findViewById(R.id.layout_bottom_xcup_detail_dots_container);
        bottomDotContainer.setOrientation(LinearLayoutCompat.HORIZONTAL);
        bottomDotContainer.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        // Adds the dots before the pager exists; the first dot starts selected to match
        // setCurrentItem(0) below.
        createDotWidget(bottomDotContainer);

        clickRankAdapter=new XCuperClickRecordRankAdapter(this,mPicList);
        clickRankAdapter.setOnItemClickListener(new XCuperClickRecordRankAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Shows whatever tag the adapter stored on the clicked view; string concatenation
                // turns it into text, so a missing tag shows as null.
                Toast.makeText(XCuperDetailActivity.this,""+view.getTag(),Toast.LENGTH_SHORT).show();
            }
        });
        mViewPager=(ViewPager)findViewById(R.id.xcup_detail_pic_viewpager);
        imagePagerAdapter=new ImagePagerAdapter(xCupPicList);
        mViewPager.setAdapter(imagePagerAdapter);
        mViewPager.setCurrentItem(0);
        // The activity itself receives page changes to move the selected dot.
        mViewPager.setOnPageChangeListener(this);
        // Keeps up to three pages on each side of the current one alive, so with four pictures no
        // page is destroyed and reloaded while swiping.
        mViewPager.setOffscreenPageLimit(3);
        xCupClickRecyclerView=(RecyclerView)findViewById(R.id.xcup_detail_click_record_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        xCupClickRecyclerView.setLayoutManager(linearLayoutManager);
        xCupClickRecyclerView.setAdapter(clickRankAdapter);
    }

    private void createDotWidget(LinearLayout bottomDotContainer){
        // Dots go into an inner horizontal container that is then centred as one group inside
        // bottomDotContainer.
        LinearLayout dotsContainer=new LinearLayout(this);

        dotsContainer.setOrientation(LinearLayout.HORIZONTAL);
        for(int i=0;i<imageViewArr.length;i++){
            // Inflated with no parent, so the root layout params from the XML are dropped; the
            // first dot gets the container's default wrap_content params and later dots get
            // explicit ones.
            View dotView=inflator.inflate(R.layout.item_xcup_dot, null);
            // The cast requires the dot layout's root to be an ImageView.
            imageViewArr[i]=(ImageView) dotView;
            if(i==0){
                dotsContainer.addView(dotView);
                dotView.setSelected(true);
            }else {
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every dot after the first gets a 5 dp left margin converted to pixels, so four
                // dots show three gaps.
                lp.setMargins(DensityUtil.dip2px(this,5), 0, 0, 0);
                dotView.setLayoutParams(lp);
                dotsContainer.addView(dotView);
            }
        }
        bottomDotContainer.addView(dotsContainer);
    }

    /**
     * Pages are built fresh in instantiateItem and removed in destroyItem; each page's root view
     * is also the key object handed back to the pager.
     */
    private class ImagePagerAdapter extends PagerAdapter{
        private List<String> xCupPicList;
        private LayoutInflater inflator;

        public ImagePagerAdapter(List<String> xCupPicList){
            this.xCupPicList=xCupPicList;
            this.inflator=LayoutInflater.from(XCuperDetailActivity.this);
        }

        @Override
        public int getCount() {
            return xCupPicList.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The key object returned by instantiateItem is the page view itself, so an identity
            // comparison is enough.
            return view==obj;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager mViewPager=(ViewPager)container;
            mViewPager.removeView((View)object);
        }
        @Override
        public void finishUpdate(View container) {

        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated against the container to get proper layout params but not attached yet; it
            // is added to the pager below.
            View itemView=inflator.inflate(R.layout.item_xcup_detail_head_pic, container,false);
            ImageView itemImageView=(ImageView)itemView.findViewById(R.id.xcup_detail_head_iv);
            final ProgressBar itemProgressBar=(ProgressBar)itemView.findViewById(R.id.loading);
            // Loads the URL at this position asynchronously with shared display options; the
            // listener toggles only this page's progress bar.
            ImageLoader.getInstance().displayImage(xCupPicList.get(position), itemImageView, ConfigUtil.getCommPicOptions(), new SimpleImageLoadingListener(){

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    itemProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
                    // Maps each failure type to a readable message; a type not listed leaves it
                    // null and the toast shows null.
                    String message = null;
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(XCuperDetailActivity.this, "error message=" + message, Toast.LENGTH_SHORT).show();
                    itemProgressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    itemProgressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // Cancelled loads leave the progress bar as it is.
                    super.onLoadingCancelled(imageUri, view);
                }
            });
            // The page must be added to the container here, since the pager expects
            // instantiateItem to attach the view it returns.
            ViewPager mViewPager=(ViewPager) container;
            mViewPager.addView(itemView);
            return itemView;
        }

    }

    /**
     * Finishes the screen when given the top-left button; other ids are ignored.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id=v.getId();

            switch (id) {
                case R.id.top_left_btn:
                    finish();
                break;

                default:
                    break;
            }

        }
    };


    private void setTopViews(){

    }

    private void getIntentData(){

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    @Override
    public void onPageSelected(int position) {


        // Clears every dot and then selects the one for the new page; position must be below
        // imageViewArr.length, which holds while the dot array and pager share xCupPicList's size.
        for (int i = 0; i < imageViewArr.length; i++) {
            imageViewArr[i].setSelected(false);
        }
        imageViewArr[position].setSelected(true);
    }


}
