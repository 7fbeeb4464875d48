/*
 * Lays out a ranked list of users as list rows: row 0 shows the first user large, row 1 shows the
 * next two, and every later row shows three. getCount turns a user count into a row count, and
 * getView maps a row position back to user indices through getItem. Each row is a LinearLayout
 * wrapping one of three inflated layouts, with its image and gender views cached in a ViewClass
 * kept as the row's tag and reused for rows of the same view type. Every view handed out is
 * remembered, so releaseRes can later send it a GONE window-visibility event, the counterpart of
 * the VISIBLE event sent at the end of getView.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.RecyclableImageView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.CommonUtils;
import unnamed.DebugLog;

/**
 * Also a RecyclerListener, so a list that registers it is told when row views move to the scrap
 * heap.
 */
public class HotUserAdapter extends BaseAdapter implements AbsListView.RecyclerListener{

    private static final String TAG = "HotUserAdapter";
    
    /**
     * Bundle key under which an image gets its rank slot: 1 for the top user, and 2 and 3 for the
     * two users of row 1; rows of three get no value.
     */
    private static final String POSITION = "position";
    
    /**
     * Users in ranking order, read by index and cast to UserData; when it is null the list shows
     * no rows.
     */
    private List userList;
    
    /**
     * Number of row layouts; it must equal the count of distinct values getItemViewType returns
     * (0, 1 and 2), because the list keeps a separate recycle pool per type.
     */
    private final int VIEW_TYPE = 3;    
    private final int TYPE_1 = 0;    
    private final int TYPE_2 = 1;    
    private final int TYPE_3 = 2;   
    
    /**
     * Row heights in pixels, recomputed from the screen width in the constructor; 100 is only the
     * value before that.
     */
    private int rowOneHeight = 100;
    private int rowTwoHeight = 100;
    private int rowOtherHeight = 100;
    
    /**
     * Every row view getView has returned; being a set, a recycled view that is returned again is
     * stored once. Only releaseRes reads it.
     */
    private Set mAllItemView = new HashSet();
    
    Context mContext;
    
    /**
     * Holder kept as each row's tag. Only the fields for the row's own type are filled in and the
     * others stay null, which holds up because a recycled view is only offered back for a row of
     * the same type.
     */
    class ViewClass {
        
        /**
         * Set to the class tag plus the row position the view was last bound to, and rewritten on
         * every bind.
         */
        String tag;
        
        // type 1
        RecyclableImageView user1;
        RecyclableImageView gender1;
        
        // type 2
        RecyclableImageView user2;
        RecyclableImageView user3;
        RecyclableImageView gender2;
        RecyclableImageView gender3;
        
        // type 3
        RecyclableImageView user4;
        RecyclableImageView user5;
        RecyclableImageView user6;
        RecyclableImageView gender4;
        RecyclableImageView gender5;
        RecyclableImageView gender6;
        
        
    }
    
    public HotUserAdapter(Context context, List list){
        userList = list;
        mContext = context;
        
        // The top row is 3/5 of the screen width plus 2 pixels and the other rows a third plus 2;
        // with a 720-pixel-wide screen that gives 434 and 242.
        rowOneHeight = KOKApplication.ScreenWidth *3/5 +2;
        rowTwoHeight = KOKApplication.ScreenWidth /3 +2;
        rowOtherHeight = KOKApplication.ScreenWidth /3 +2;
    }

    /**
     * Counts rows, not users: one row for the first user, one for the next two, then one per full
     * group of three. E.g. 6 users give 6/3+1 = 3 rows (user 0, users 1-2, users 3-5); 7 users
     * give (7-1)/3+1 = 3 rows, covering users 0 to 5; 2 users give a single row holding user 0.
     */
    @Override
    public int getCount() {      
        if( userList != null ){
            int size = userList.size();
            if( size == 0 ){
                return 0;
            }else if( size == 1 ){
                return 1;
            }else if( size == 2 ){
                return 1;
            }else if( size == 3 ){
                return 2;
            }else if( size% 3 == 0 ){
                return size/3 + 1;
            }else if( size%3 == 1){
                return (size-1)/3 + 1;
            }else if( size%3 == 2 ){
                return (size-2)/3 + 1;
            }
        }  
        
        return 0;
    }

    /**
     * Indexed by user, not by row: getView turns a row into user indices before calling it.
     * Positions at or past the end give null, which getView treats as an empty slot.
     */
    @Override
    public Object getItem(int position) { 
        if(userList != null ){
            if( position < userList.size() ){
                return userList.get(position) ;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }
    
    /**
     * Row 0 uses the large single-user layout, row 1 the two-user layout, and every later row the
     * three-user layout.
     */
    @Override
    public int getItemViewType(int position) {
        if( position == 0 ){
            return TYPE_1;
        }else if( position == 1 ){
            return TYPE_2;
        }else{
            return TYPE_3;
        }        
    }

    /**
     * A new row gets a LinearLayout holding the inflated layout at that type's height, and its
     * image views are looked up once and kept in the holder; a reused row takes its holder from
     * the tag. Binding then sets image, texts, gender image and click listener on every call,
     * because a recycled view still carries the content of its previous row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
  
        final int type = getItemViewType(position);
        ViewClass viewCache;
        if (null == view) {
            final LinearLayout ll = new LinearLayout(mContext);
            viewCache = new ViewClass();
            // E.g. row 4 gets the tag "HotUserAdapter_@_4".
            viewCache.tag = TAG+"_@_"+position;  
            ll.setTag(viewCache);
            
            view = ll;
            switch (type) {
            case TYPE_1:
                ll.addView(
                        View.inflate(mContext, R.layout.hot_user_item_style_1, null), 
                        LinearLayout.LayoutParams.MATCH_PARENT, rowOneHeight );
  
                viewCache.user1 = (RecyclableImageView)ll.findViewById(R.id.leftuser);
                viewCache.gender1 = (RecyclableImageView)ll.findViewById(R.id.leftuser_gender);
                // The gender image starts as the female bitmap; binding switches it per user.
                viewCache.gender1.setDefaultBitmap(KOKApplication.imageStorage.femaleBitmap);
                break;

            case TYPE_2:

                ll.addView(
                        View.inflate(mContext, R.layout.hot_user_item_style_2, null),
                        LinearLayout.LayoutParams.MATCH_PARENT, rowTwoHeight );
                // first
                viewCache.user2 = (RecyclableImageView)ll.findViewById(R.id.user2);
                viewCache.gender2 = (RecyclableImageView)ll.findViewById(R.id.user2_gender);
                viewCache.gender2.setDefaultBitmap(KOKApplication.imageStorage.femaleBitmap);
                // second
                viewCache.user3 = (RecyclableImageView)ll.findViewById(R.id.rightuser);
                viewCache.gender3 = (RecyclableImageView)ll.findViewById(R.id.rightuser_gender);
                viewCache.gender3.setDefaultBitmap(KOKApplication.imageStorage.femaleBitmap);

                break;

            case TYPE_3:
                ll.addView(
                        View.inflate(mContext, R.layout.hot_user_item_style_3, null), 
                        LinearLayout.LayoutParams.MATCH_PARENT,  rowOtherHeight);
               
                // first
                viewCache.user4 = (RecyclableImageView)ll.findViewById(R.id.works4);  
                viewCache.gender4 = (RecyclableImageView)ll.findViewById(R.id.user4_gender);
                viewCache.gender4.setDefaultBitmap(KOKApplication.imageStorage.femaleBitmap);
                // second
                viewCache.user5 = (RecyclableImageView)ll.findViewById(R.id.middleuser);
                viewCache.gender5= (RecyclableImageView)ll.findViewById(R.id.middleuser_gender);
                viewCache.gender5.setDefaultBitmap(KOKApplication.imageStorage.femaleBitmap);
                // third
                viewCache.user6 = (RecyclableImageView)ll.findViewById(R.id.works6);
                viewCache.gender6 = (RecyclableImageView)ll.findViewById(R.id.user6_gender);
                viewCache.gender6.setDefaultBitmap(KOKApplication.imageStorage.femaleBitmap);
                break;

            default:
                break;
            }

        } else {
            // Reused row: its holder matches this type, because the list only recycles views of
            // the same view type.
            viewCache = (ViewClass) view.getTag();
            viewCache.tag = TAG+"_@_"+position;
        }

        if( type == TYPE_1 ){            
            // The top row always shows user 0, whatever position is passed.
            final UserData item = (UserData)getItem(0);
            
            Bundle bundle = new Bundle();
            // Extra values passed along to the image view: rank slot 1 and the screen width under
            // "_kok_exp_width_".
            bundle.putInt(POSITION, 1);
            bundle.putInt("_kok_exp_width_", KOKApplication.ScreenWidth);          
                       
            // Left empty when there is no user, so no sized URL is built from a null item.
            String head_url = "";
            if( item != null ){
                head_url = CommonUtils.toSizedImageUrl(item.headUrl, 0);
            }
            viewCache.user1
                    .setImageInfo(null, R.drawable.default_img_user_big, null, head_url, bundle);

            if( item != null ){
                TextView userName_tv = (TextView)view.findViewById(R.id.leftuser_name);
                TextView userInfo_tv = (TextView)view.findViewById(R.id.leftuser_info);
                userName_tv.setText(item.userName);
                String infoStr = "Lv." + item.level + "  " + item.city;
                userInfo_tv.setText(infoStr);
                
                // Gender 1 selects the male image; any other value selects the female one.
                if( item.gender == 1 ){
                    viewCache.gender1.setDefaultBitmap(KOKApplication.imageStorage.maleBitmap);
                }else{
                    viewCache.gender1.setDefaultBitmap(KOKApplication.imageStorage.femaleBitmap);
                }
            }
            
            
            // A fresh listener is set on every bind and replaces the one from the view's previous
            // row, so a click opens the user the row shows now.
            viewCache.user1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DebugLog.info("id: " + item.userId);
                    CommonUtils.openUserProfile(mContext, item);
                }
            });
            TextView score_tv = (TextView)view.findViewById(R.id.score);

            score_tv.setText( item.totalScore+"");
            
        }else if( TYPE_2 == type ){
            // Row 1 always shows users 1 and 2, whatever position is passed.
            final UserData item = (UserData)getItem(1);
            Bundle bundle = new Bundle();
            bundle.putInt(POSITION, 2);          
            String head_url = "";
            if( item != null ){
                head_url = CommonUtils.toSizedImageUrl(item.headUrl, 1);
            }
            viewCache.user2
                    .setImageInfo(null, R.drawable.default_img_user, null, head_url, bundle);
            
            // The second slot of row 1 takes user 2, with rank slot 3.
            final UserData item1 = (UserData)getItem(2);
            Bundle bundle1 = new Bundle();
            bundle1.putInt(POSITION, 3);
            String head_url2 = "";
            if( item1 != null){
                head_url2 = CommonUtils.toSizedImageUrl(item1.headUrl, 2);
            }
            viewCache.user3
                    .setImageInfo(null, R.drawable.common_portrait_no3, null, head_url2, bundle1);


            if( item != null ){
                TextView userName_tv = (TextView)view.findViewById(R.id.u_user2_name);
                TextView userInfo_tv = (TextView)view.findViewById(R.id.u_user2_rank);
                userName_tv.setText(item.userName);
                String infoStr = "Lv." + item.level + "  " + item.city;
                userInfo_tv.setText(infoStr);
                
                if( item.gender == 1 ){
                    viewCache.gender2.setDefaultBitmap(KOKApplication.imageStorage.maleBitmap);
                }else{
                    viewCache.gender2.setDefaultBitmap(KOKApplication.imageStorage.femaleBitmap);
                }
            }
         
            if( item1 != null ){
                TextView userName_tv1 = (TextView)view.findViewById(R.id.rightuser_name);
                TextView userInfo_tv1 = (TextView)view.findViewById(R.id.rightuser_info);
                userName_tv1.setText(item1.userName);
                String infoStr1 = "Lv." + item1.level + "  " + item1.city;
                userInfo_tv1.setText(infoStr1);  
                
                if( item1.gender == 1 ){
                    viewCache.gender3.setDefaultBitmap(KOKApplication.imageStorage.maleBitmap);
                }else{
                    viewCache.gender3.setDefaultBitmap(KOKApplication.imageStorage.femaleBitmap);
                }
            }
            
            // One listener serves both images and tells them apart by view id.
            View.OnClickListener listeners = new View.OnClickListener() {

                @Override
                public void onClick(View v) {                    
                    switch(v.getId()){
                    case R.id.user2:
                        DebugLog.info("id: " + item.userId);
                        CommonUtils.openUserProfile(mContext, item);
                        break;
                    case R.id.rightuser:
                        DebugLog.info("id: " + item1.userId);
                        CommonUtils.openUserProfile(mContext, item1);
                        break;
                    }
                }
            };
            viewCache.user2.setOnClickListener(listeners);
            viewCache.user3.setOnClickListener(listeners);
        }else if( TYPE_3 == type ){
            // Row k (k >= 2) shows users 3k-3, 3k-2 and 3k-1; e.g. row 2 gets users 3, 4 and 5,
            // and row 3 gets users 6, 7 and 8. Because getCount only counts full groups of three,
            // every such row it reports has all three users.
            final UserData item = (UserData)getItem(position*3-3);   
            final UserData item1 = (UserData)getItem(position*3-2);
            final UserData item2 = (UserData)getItem(position*3-1);
            // One empty bundle is shared by the three images of the row.
            Bundle bundle = new Bundle();

            String head_url = "";
            String head_url1 = "";
            String head_url2 = "";
            // Unlike the first two rows, these slots also skip a user whose headUrl is null.
            if( item != null && item.headUrl != null){
                head_url = CommonUtils.toSizedImageUrl(item.headUrl, 2);
            }
            if( item1 != null && item1.headUrl != null ){
                head_url1 = CommonUtils.toSizedImageUrl(item1.headUrl, 2);
            }
            if( item2 != null && item2.headUrl != null){
                head_url2 = CommonUtils.toSizedImageUrl(item2.headUrl, 2);
            }
            
            // These rows pass a default bitmap with resource id 0 instead of a drawable id.
            viewCache.user4
                    .setImageInfo(KOKApplication.imageStorage.defaultUserBitmap, 0, null, head_url, bundle);
            viewCache.user5
                    .setImageInfo(KOKApplication.imageStorage.defaultUserBitmap, 0, null, head_url1, bundle);
            viewCache.user6
                    .setImageInfo(KOKApplication.imageStorage.defaultUserBitmap, 0, null, head_url2, bundle);
            
            if( item != null ){
                TextView userName_tv = (TextView)view.findViewById(R.id.u_user4_name);
                TextView userInfo_tv = (TextView)view.findViewById(R.id.u_user4_rank);
                userName_tv.setText(item.userName);
                String infoStr = "Lv." + item.level + "  " + item.city;
                userInfo_tv.setText(infoStr);
                
                if( item.gender == 1 ){
                    viewCache.gender4.setDefaultBitmap(KOKApplication.imageStorage.maleBitmap);
                }else{
                    viewCache.gender4.setDefaultBitmap(KOKApplication.imageStorage.femaleBitmap);
                }
            }
            
            if( item1 != null ){
                TextView userName_tv1 = (TextView)view.findViewById(R.id.middleuser_name);
                TextView userInfo_tv1 = (TextView)view.findViewById(R.id.middleuser_info);
                userName_tv1.setText(item1.userName);
                String infoStr1 = "Lv." + item1.level + "  " + item1.city;
                userInfo_tv1.setText(infoStr1);
                
                if( item1.gender == 1 ){
                    viewCache.gender5.setDefaultBitmap(KOKApplication.imageStorage.maleBitmap);
                }else{
                    viewCache.gender5.setDefaultBitmap(KOKApplication.imageStorage.femaleBitmap);
                }
            }
            if( item2 != null ){
                TextView userName_tv2 = (TextView)view.findViewById(R.id.u_user6_name);
                TextView userInfo_tv2 = (TextView)view.findViewById(R.id.u_user6_rank);                
                userName_tv2.setText(item2.userName);
                String infoStr2 = "Lv." + item2.level + "  " + item2.city;
                userInfo_tv2.setText(infoStr2);  
                
                if( item2.gender == 1 ){
                    viewCache.gender6.setDefaultBitmap(KOKApplication.imageStorage.maleBitmap);
                }else{
                    viewCache.gender6.setDefaultBitmap(KOKApplication.imageStorage.femaleBitmap);
                }
            }
            
            // One listener serves all three images and picks the user by the clicked view's id.
            View.OnClickListener listeners = new View.OnClickListener() {

                @Override
                public void onClick(View v) { 
                    switch(v.getId()){
                    case R.id.works4:
                        DebugLog.info("id: " + item.userId +";name:"+item.userName);
                        CommonUtils.openUserProfile(mContext, item);
                        break;
                    case R.id.middleuser:
                        if( item1 != null ){
                            DebugLog.info("id: " + item1.userId +";name:"+item1.userName);
                            CommonUtils.openUserProfile(mContext, item1);
                        }
                        break;
                    case R.id.works6:
                        if( item2 != null ){
                            DebugLog.info("id: " + item2.userId +";name:"+item2.userName);
                            CommonUtils.openUserProfile(mContext, item2);
                        }
                        break;
                    }
                }
            };
            viewCache.user4.setOnClickListener(listeners);
            viewCache.user5.setOnClickListener(listeners);
            viewCache.user6.setOnClickListener(listeners);
            
        }
        
        // Sends a VISIBLE window-visibility event to the row and its children on every bind;
        // releaseRes later sends GONE to the same views.
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        mAllItemView.add(view);
        return view;
    }

    @Override
    public int getViewTypeCount() {       
        return VIEW_TYPE;
    }

    /**
     * Called when a row view is moved to the scrap heap; it only reads the holder and returns.
     */
    @Override
    public void onMovedToScrapHeap(View view) {
        ViewClass holder = (ViewClass) view.getTag();
        if( holder == null ){
            return;
        }        

    }

    /**
     * Sends a GONE window-visibility event to every row view handed out so far, mirroring the
     * VISIBLE one from getView. The set is not cleared, so calling it again reaches the same
     * views.
     */
    public void releaseRes(){
        Iterator it = mAllItemView.iterator();
        while( it.hasNext() ){
            View v = (View)it.next();
            v.dispatchWindowVisibilityChanged(View.GONE);
        }
    }
    
    /**
     * Swaps the user list without notifying observers; the list picks up the new row count only
     * after notifyDataSetChanged.
     */
    public void setData( List list ){
        userList = list;
    }
    
}
