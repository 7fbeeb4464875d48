/*
 * Builds the rows of a record list as a staggered grid: the top row holds one large cell, the next
 * row holds two, and each later row holds three. getCount turns the record count into a row count,
 * and getItemViewType picks one of three row layouts by position. getView wraps the matching
 * layout in a LinearLayout whose height comes from the screen width, then binds the records whose
 * indexes follow from the row position. Tapping a cell opens PlaySongActivity15 with that cell's
 * record. Every row view returned is kept in a set, so releaseRes can later send each one a GONE
 * window visibility change to match the VISIBLE sent during binding.
 */
package com.garreno.ntc.kok.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.PlaySongActivity15;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.widget.RecyclableImageView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.CommonUtils;

/**
 * Serves as both the list adapter and its recycler listener: the ListView calls getCount,
 * getItemViewType and getView, and reports recycled rows through onMovedToScrapHeap.
 */
public class HotRecordAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
	private final static String FORMAT = "p/m2w200hq85lt_";
	
	private final static String POSITION = "position";
	
	private final static String TAG = "HotRecordAdapter";
	
	/**
	 * Raw list of RecordData objects, read by flat record index; setData replaces it wholesale,
	 * and a null list counts as empty.
	 */
	private List recordList;
	
	/**
	 * Used to inflate the row layouts, load the fade-in animation and start the playback activity
	 * from the click listeners.
	 */
	Context mContext;
	
	/**
	 * Number of row layouts; getItemViewType must return only values from 0 to VIEW_TYPE - 1,
	 * which TYPE_1 to TYPE_3 satisfy.
	 */
	private final int VIEW_TYPE = 3;
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private final int TYPE_3 = 2;
	
	/**
	 * Held weakly so the loaded animation can be collected when nothing else uses it;
	 * getFadeInAnmi loads it again in that case.
	 */
	private WeakReference mFadeInAnimRef;
	
	/**
	 * Pixel heights of the three row kinds; the constructor replaces these 100 defaults.
	 */
	private int rowOneHeight = 100;

	private int rowTwoHeight = 100;
	
	private int rowOtherHeight = 100;
	/**
	 * Every distinct row view that getView has returned. Because this is a HashSet, a reused view
	 * is stored once, and this class never removes entries.
	 */
	private Set mAllItemView = new HashSet();
    public HotRecordAdapter(Context context,
        List recordList) {
        this.recordList = recordList;
        this.mContext = context;
        // Heights follow the screen width, multiplying before dividing so integer division loses
        // little. For example, a ScreenWidth of 720 gives 720*3/5+2 = 434 for the top row and
        // 720/3+2 = 242 for the other rows.
        rowOneHeight = KOKApplication.ScreenWidth * 3 / 5 + 2;
        rowTwoHeight = KOKApplication.ScreenWidth / 3 + 2;
        rowOtherHeight = KOKApplication.ScreenWidth / 3 + 2;
    }

    // The first row shows one record, the second row two, every further row three.
    public int getCount() {
        if (recordList != null) {
            int size = recordList.size();
            if (size == 0) {
                return 0;
            }
            if (size == 1 || size == 2) {
                return 1;
            }
            if (size == 3) {
                return 2;
            }
            if (size % 3 == 0) {
                return (size / 3) + 1;
            }
            if (size % 3 == 1) {
                return ((size - 1) / 3) + 1;
            }
            if (size % 3 == 2) {
                return ((size - 2) / 3) + 1;
            }
            return 0;
        }
        return 0;
    }
    
    /**
     * Returns a cached fade-in animation. It loads R.anim.fade_in again only when none was loaded
     * yet or the garbage collector has cleared the weak reference, so repeated calls may return
     * the same instance.
     */
    public Animation getFadeInAnmi() {
		if (mFadeInAnimRef == null || mFadeInAnimRef.get() == null) {
			Animation fadeInAnimation = AnimationUtils.loadAnimation( mContext, R.anim.fade_in);
			mFadeInAnimRef = new WeakReference(fadeInAnimation);
		}
		
		Animation anim = (Animation) mFadeInAnimRef.get();
		
		return anim;
    }

    /**
     * Takes a flat record index, not a row index; a null list or an index at or past the list size
     * gives null.
     */
    public Object getItem(int position) {
        if (recordList != null && position < recordList.size()) {
            return recordList.get(position);
        }
        return null;
    }

    /**
     * The row position itself serves as the id.
     */
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getViewTypeCount() {
    	return VIEW_TYPE;
    }
    
    /**
     * The type depends only on the row position: row 0 uses the single-cell layout, row 1 the
     * two-cell layout, and every later row the three-cell layout. The ListView passes getView only
     * a convertView of the same type, and getView relies on that when it reuses the holder.
     */
    @Override
    public int getItemViewType(int position) {
    	if (position == 0) {
    		return TYPE_1;
    	} else if (position == 1) {
    		return TYPE_2;
    	} else {
    		return TYPE_3;
    	}
    }

    /**
     * Builds or reuses a row. A new row is a LinearLayout wrapping the inflated layout for its
     * type at a fixed height, with a ViewClass holder as its tag. The records for the row are then
     * bound on every call, whether the view is new or reused.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	int type = getItemViewType(position);
    	
        ViewClass holderView = null;
        
        if (convertView == null) {
            holderView = new ViewClass();
            
            // The holder tag records the row position it was last bound to, in the form
            // HotRecordAdapter_@_<position>; the reuse branch rewrites it.
            String tag = TAG + "_@_" + position;
            holderView.tag = tag;
            
            convertView = new LinearLayout(mContext);
            convertView.setTag(holderView);
            View view = null;
            
            switch (type)  {
            
            case TYPE_1: {
            	// The layout is inflated without a parent and added to the wrapper at full width
            	// and this row's height, so the row height comes from the screen width rather than
            	// the layout file.
            	view = View.inflate(mContext, R.layout.hot_record_item_1, null);
            	((ViewGroup) convertView).addView(view, ViewGroup.LayoutParams.FILL_PARENT, rowOneHeight);
            	 // Only this type's holder fields are filled; the fields for the other row types
            	 // stay null in this holder.
            	 holderView.record1 = (RecyclableImageView)convertView.findViewById(R.id.record_1);
                 holderView.record1MvFlag = (RecyclableImageView)convertView.findViewById(R.id.mv_flag_1);
                 holderView.user1Gender = (RecyclableImageView)convertView.findViewById(R.id.user_gender_1);
                 // The female bitmap is only a starting default; binding below replaces it
                 // according to each record's gender.
                 holderView.user1Gender.setDefaultBitmap(KOKApplication.imageStorage.femaleGenderBitmap);
            } break;
            
            case TYPE_2: {
            	view = View.inflate(mContext, R.layout.hot_record_item_2, null);
            	((ViewGroup) convertView).addView(view, ViewGroup.LayoutParams.FILL_PARENT, rowTwoHeight);
            	holderView.record2 = (RecyclableImageView)convertView.findViewById(R.id.record_2);
                holderView.record2MvFlag = (RecyclableImageView)convertView.findViewById(R.id.mv_flag_2);
                holderView.user2Gender = (RecyclableImageView)convertView.findViewById(R.id.user_gender_2);
                holderView.user2Gender.setDefaultBitmap(KOKApplication.imageStorage.femaleGenderBitmap);
                holderView.record3 = (RecyclableImageView)convertView.findViewById(R.id.record_3);
                holderView.record3MvFlag = (RecyclableImageView)convertView.findViewById(R.id.mv_flag_3);
                holderView.user3Gender = (RecyclableImageView)convertView.findViewById(R.id.user_gender_3);
                holderView.user3Gender.setDefaultBitmap(KOKApplication.imageStorage.femaleGenderBitmap);
                
            } break;
            
            case TYPE_3: {
            	view = View.inflate(mContext, R.layout.hot_record_item_3, null);
            	((ViewGroup) convertView).addView(view, ViewGroup.LayoutParams.FILL_PARENT, rowOtherHeight);
            	
            	holderView.record4 = (RecyclableImageView)convertView.findViewById(R.id.record_4);
                holderView.record4MvFlag = (RecyclableImageView)convertView.findViewById(R.id.mv_flag_4);
                holderView.user4Gender = (RecyclableImageView)convertView.findViewById(R.id.user_gender_4);
                holderView.user4Gender.setDefaultBitmap(KOKApplication.imageStorage.femaleGenderBitmap);
            	
                holderView.record5 = (RecyclableImageView)convertView.findViewById(R.id.record_5);
                holderView.record5MvFlag = (RecyclableImageView)convertView.findViewById(R.id.mv_flag_5);
                holderView.user5Gender = (RecyclableImageView)convertView.findViewById(R.id.user_gender_5);
                holderView.user5Gender.setDefaultBitmap(KOKApplication.imageStorage.femaleGenderBitmap);
                
                holderView.record6 = (RecyclableImageView)convertView.findViewById(R.id.record_6);
                holderView.record6MvFlag = (RecyclableImageView)convertView.findViewById(R.id.mv_flag_6);
                holderView.user6Gender = (RecyclableImageView)convertView.findViewById(R.id.user_gender_6);
                holderView.user6Gender.setDefaultBitmap(KOKApplication.imageStorage.femaleGenderBitmap);
            	
            } break;

            default: {
            } break;
            }
        } else {
        	// A recycled view already carries a holder filled for this same type, because the
        	// ListView passes back only views of the matching view type.
        	holderView = (ViewClass) convertView.getTag();
        	
            String tag = TAG + "_@_" + position;
			holderView.tag = tag;
         }

        RecordData recordData = null;
        
        switch (type) {
        case TYPE_1 :
        {
        	// Row 0 always shows record 0. Setting chk to 1 marks each record this method binds.
        	recordData = (RecordData) getItem(0);
        	recordData.chk = 1;
        	
        	TextView songName = (TextView) convertView.findViewById(R.id.song_name_1);
            TextView userName = (TextView) convertView.findViewById(R.id.user_name_1);
            TextView score = (TextView) convertView.findViewById(R.id.score_1);
            TextView clickCount = (TextView) convertView.findViewById(R.id.clicked_count_1);
            TextView hotValue = (TextView) convertView.findViewById(R.id.hot_value_1);
            
            // A record without songData gets an empty song name, so a reused row does not keep
            // stale text.
            if (recordData.songData != null) {
            	songName.setText(recordData.songData.songName);
            } else {
            	songName.setText("");
            }
            
            userName.setText(recordData.userName);
            // Numbers pass through String.valueOf so that setText takes them as text rather than
            // as a string resource id.
            score.setText(String.valueOf(recordData.score));
            clickCount.setText(String.valueOf(recordData.listenNumber));
            hotValue.setText(String.valueOf(recordData.flowerCount));
            
			// A gender of 1 selects the male icon; any other value falls back to the female icon.
			if (recordData.gender == 1) {
				holderView.user1Gender.setDefaultBitmap(KOKApplication.imageStorage.maleGenderBitmap);							
			} else {
				holderView.user1Gender.setDefaultBitmap(KOKApplication.imageStorage.femaleGenderBitmap);
			}
			
			// The MV flag is shown only for shareType 2 and is hidden explicitly otherwise,
			// because a reused row may still have it visible.
			if (recordData.shareType == 2) {
				holderView.record1MvFlag.setVisibility(View.VISIBLE);
			} else {
				holderView.record1MvFlag.setVisibility(View.GONE);
			}
            
			// The listener is replaced on every bind, so a reused row opens the record it
			// currently shows, not the one it was first built for.
			final RecordData item = recordData;
			holderView.record1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, PlaySongActivity15.class);
					// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing PlaySongActivity15 in the
					// task to the front instead of starting a second instance; the record travels
					// in the current_record extra.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        		intent.putExtra("current_record", item);
	        		mContext.startActivity(intent);
				}
			});
            
            // Without any song image, an empty string is passed along with the default record
            // image. Otherwise, the first image's URL is sized with index 0, which only the top
            // cell uses.
            String format1 = "";
			if (recordData != null && recordData.songImageDataList != null
					&& !recordData.songImageDataList.isEmpty()) {
				ImageData imageData = (ImageData) recordData.songImageDataList
						.get(0);
				format1 = CommonUtils.toSizedImageUrl(imageData.url, 0);
			}
            holderView.record1.setImageInfo(KOKApplication.imageStorage.defaultRecordImage, 0, null, format1, null);
        } 
        break;
        
        case TYPE_2: 
        {
        	// Row 1 always shows records 1 and 2; getCount produces this row only when at least 3
        	// records exist, so both lookups fall inside the list.
        	RecordData recordData1 = (RecordData) getItem(1);
        	RecordData recordData2 = (RecordData) getItem(2);
        	recordData1.chk = 1;
        	recordData2.chk = 1;
        	
        	// The left cell binds song, user and score, while the right cell below binds only song
        	// and user.
        	TextView songName1 = (TextView) convertView.findViewById(R.id.song_name_2);
            TextView userName1 = (TextView) convertView.findViewById(R.id.user_name_2);
            TextView score1 = (TextView) convertView.findViewById(R.id.score_2);

            if (recordData1.songData != null) {
            	songName1.setText(recordData1.songData.songName);
            } else {
            	songName1.setText("");
            }
            
            userName1.setText(recordData1.userName);
            score1.setText(String.valueOf(recordData1.score));

            
			if (recordData1.gender == 1) {
				holderView.user2Gender.setDefaultBitmap(KOKApplication.imageStorage.maleGenderBitmap);							
			} else {
				holderView.user2Gender.setDefaultBitmap(KOKApplication.imageStorage.femaleGenderBitmap);
			}
			
			if (recordData1.shareType == 2) {
				holderView.record2MvFlag.setVisibility(View.VISIBLE);
			} else {
				holderView.record2MvFlag.setVisibility(View.GONE);
			}
            
            TextView songName2 = (TextView) convertView.findViewById(R.id.song_name_3);
            TextView userName2 = (TextView) convertView.findViewById(R.id.user_name_3);
            
            if (recordData2.songData != null) {
            	songName2.setText(recordData2.songData.songName);
            } else {
            	songName2.setText("");
            }
            
            userName2.setText(recordData2.userName);
            if (recordData2.gender == 1) {
				holderView.user3Gender.setDefaultBitmap(KOKApplication.imageStorage.maleGenderBitmap);							
			} else {
				holderView.user3Gender.setDefaultBitmap(KOKApplication.imageStorage.femaleGenderBitmap);
			}
            
            if (recordData2.shareType == 2) {
				holderView.record3MvFlag.setVisibility(View.VISIBLE);
			} else {
				holderView.record3MvFlag.setVisibility(View.GONE);
			}
            
            // One listener serves both cells and picks the record by the clicked view's id. It
            // captures the two records of this particular bind.
            View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = null;
					switch (view.getId()) {
					case R.id.record_2: 
						intent = new Intent(mContext, PlaySongActivity15.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        		intent.putExtra("current_record", recordData1);
		        		mContext.startActivity(intent);
						break;
						
					case R.id.record_3: 
						intent = new Intent(mContext, PlaySongActivity15.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        		intent.putExtra("current_record", recordData2);
		        		mContext.startActivity(intent);
						break;
					}
				}
			};
			holderView.record2.setOnClickListener(listener);
			holderView.record3.setOnClickListener(listener);
			
			String format1 = "";
			if (recordData1 != null && recordData1.songImageDataList != null
					&& !recordData1.songImageDataList.isEmpty()) {
				ImageData imageData = (ImageData) recordData1.songImageDataList
						.get(0);
				// The left cell sizes its image with index 1, and the right cell with index 2.
				format1 = CommonUtils.toSizedImageUrl(imageData.url, 1);
			}
			holderView.record2.setImageInfo(KOKApplication.imageStorage.defaultRecordImage, 0, null, format1, null);

			String format2 = "";
			if (recordData2 != null && recordData2.songImageDataList != null
					&& !recordData2.songImageDataList.isEmpty()) {
				ImageData imageData = (ImageData) recordData2.songImageDataList
						.get(0);
				format2 = CommonUtils.toSizedImageUrl(imageData.url, 2);
			}
			holderView.record3.setImageInfo(KOKApplication.imageStorage.defaultRecordImage, 0, null, format2, null);
        }
        break;
        
        case TYPE_3: 
        {
        	// Row p holds records 3p-3 to 3p-1, so row 2 shows records 3, 4 and 5, and row 3 shows
        	// records 6, 7 and 8. getCount adds a row only when all three of its records exist.
        	RecordData recordData1 = (RecordData) getItem(3 * position - 3);
        	RecordData recordData2 = (RecordData) getItem(3 * position - 2);
        	RecordData recordData3 = (RecordData) getItem(3 * position - 1);
        	recordData1.chk = 1;
        	recordData2.chk = 1;
        	recordData3.chk = 1;
        	
            if (recordData1.gender == 1) {
				holderView.user4Gender.setDefaultBitmap(KOKApplication.imageStorage.maleGenderBitmap);							
			} else {
				holderView.user4Gender.setDefaultBitmap(KOKApplication.imageStorage.femaleGenderBitmap);
			}
            
            TextView userName4 = (TextView) convertView.findViewById(R.id.user_name_4);
            TextView songName4 = (TextView) convertView.findViewById(R.id.song_name_4);
            userName4.setText(recordData1.userName);
            
            if (recordData1.songData != null) {
            	songName4.setText(recordData1.songData.songName);
            } else {
            	songName4.setText("");
            }
            
            if (recordData1.shareType == 2) {
				holderView.record4MvFlag.setVisibility(View.VISIBLE);
			} else {
				holderView.record4MvFlag.setVisibility(View.GONE);
			}
            
            if (recordData2.gender == 1) {
				holderView.user5Gender.setDefaultBitmap(KOKApplication.imageStorage.maleGenderBitmap);							
			} else {
				holderView.user5Gender.setDefaultBitmap(KOKApplication.imageStorage.femaleGenderBitmap);
			}
            TextView userName5 = (TextView) convertView.findViewById(R.id.user_name_5);
            TextView songName5 = (TextView) convertView.findViewById(R.id.song_name_5);
            userName5.setText(recordData2.userName);
            
            if (recordData2.songData != null) {
            	songName5.setText(recordData2.songData.songName);
            } else {
            	songName5.setText("");
            }
            
            if (recordData2.shareType == 2) {
				holderView.record5MvFlag.setVisibility(View.VISIBLE);
			} else {
				holderView.record5MvFlag.setVisibility(View.GONE);
			}
            
            if (recordData3.gender == 1) {
				holderView.user6Gender.setDefaultBitmap(KOKApplication.imageStorage.maleGenderBitmap);							
			} else {
				holderView.user6Gender.setDefaultBitmap(KOKApplication.imageStorage.femaleGenderBitmap);
			}
            TextView userName6 = (TextView) convertView.findViewById(R.id.user_name_6);
            TextView songName6 = (TextView) convertView.findViewById(R.id.song_name_6);
            userName6.setText(recordData3.userName);
            
            if (recordData3.songData != null) {
            	songName6.setText(recordData3.songData.songName);
            } else {
            	songName6.setText("");
            }
            
            if (recordData3.shareType == 2) {
				holderView.record6MvFlag.setVisibility(View.VISIBLE);
			} else {
				holderView.record6MvFlag.setVisibility(View.GONE);
			}
            
            // All three cells of a three-cell row size their images with index 2.
            String format1 = "";
			if (recordData1 != null && recordData1.songImageDataList != null
					&& !recordData1.songImageDataList.isEmpty()) {
				ImageData imageData = (ImageData) recordData1.songImageDataList
						.get(0);
				format1 = CommonUtils.toSizedImageUrl(imageData.url, 2);
			}
			String format2 = "";
			if (recordData2 != null && recordData2.songImageDataList != null
					&& !recordData2.songImageDataList.isEmpty()) {
				ImageData imageData = (ImageData) recordData2.songImageDataList
						.get(0);
				format2 = CommonUtils.toSizedImageUrl(imageData.url, 2);
			}
			String format3 = "";
			if (recordData3 != null && recordData3.songImageDataList != null
					&& !recordData3.songImageDataList.isEmpty()) {
				ImageData imageData = (ImageData) recordData3.songImageDataList
						.get(0);
				format3 = CommonUtils.toSizedImageUrl(imageData.url, 2);
			}
            holderView.record4.setImageInfo(KOKApplication.imageStorage.defaultRecordImage, 0, null, format1, null);
            holderView.record5.setImageInfo(KOKApplication.imageStorage.defaultRecordImage, 0, null, format2, null);
            holderView.record6.setImageInfo(KOKApplication.imageStorage.defaultRecordImage, 0, null, format3, null);
            
            // As in the two-cell row, each click resolves to its record by view id, using the
            // three records captured in this bind.
            View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = null;
					switch (view.getId()) {
					case R.id.record_4: 
						intent = new Intent(mContext, PlaySongActivity15.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        		intent.putExtra("current_record", recordData1);
		        		mContext.startActivity(intent);
						break;
						
					case R.id.record_5: 
						intent = new Intent(mContext, PlaySongActivity15.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        		intent.putExtra("current_record", recordData2);
		        		mContext.startActivity(intent);
						break;
					case R.id.record_6: 
						intent = new Intent(mContext, PlaySongActivity15.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        		intent.putExtra("current_record", recordData3);
		        		mContext.startActivity(intent);
						break;
					}
				}
			};
			
			holderView.record4.setOnClickListener(listener);
			holderView.record5.setOnClickListener(listener);
			holderView.record6.setOnClickListener(listener);
			
        } break;
        
        default:
        	break;
        }
        
        // Each bind tells the row and its children that their window is visible, and the row is
        // then remembered so releaseRes can later send GONE to the same view.
        convertView.dispatchWindowVisibilityChanged(View.VISIBLE);
        mAllItemView.add(convertView);
        return convertView;
    }

    
    /**
     * Swaps in a new record list by reference only; the ListView shows the new data once
     * notifyDataSetChanged is called.
     */
    public void setData(List list) {
        recordList = list;
    }

    /**
     * Sends a GONE window visibility change to every row view getView has returned, whether it is
     * on screen or recycled. The set itself is left as is, so the views stay referenced
     * afterwards.
     */
    public void releaseRes() {
    	for (Iterator it = mAllItemView.iterator(); it.hasNext(); ) {
    		View v = (View) it.next();
    		v.dispatchWindowVisibilityChanged(View.GONE);
    	}
    }

    /**
     * Per-row holder: a single-cell row fills only the 1 fields, a two-cell row the 2 and 3
     * fields, and a three-cell row the 4 to 6 fields. Each cell has its cover image, MV flag and
     * gender icon.
     */
    class ViewClass {
        RecyclableImageView record1;
        RecyclableImageView record1MvFlag;
        RecyclableImageView user1Gender;
        
        RecyclableImageView record2;
        RecyclableImageView record2MvFlag;
        RecyclableImageView user2Gender;
        
        RecyclableImageView record3;
        RecyclableImageView record3MvFlag;
        RecyclableImageView user3Gender;
        
        RecyclableImageView record4;
        RecyclableImageView record4MvFlag;
        RecyclableImageView user4Gender;
        
        RecyclableImageView record5;
        RecyclableImageView record5MvFlag;
        RecyclableImageView user5Gender;
        
        RecyclableImageView record6;
        RecyclableImageView record6MvFlag;
        RecyclableImageView user6Gender;
        
        /**
         * Row label in the form HotRecordAdapter_@_<position>, rewritten on every bind.
         */
        String tag;
    }

	/**
	 * Called when the ListView moves a row to its recycler. The holder is read, and a view without
	 * a holder returns at once; no other work is done here.
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
		ViewClass holder = (ViewClass) view.getTag();
		
		if (holder == null) {
			return;
		}
	}
}
