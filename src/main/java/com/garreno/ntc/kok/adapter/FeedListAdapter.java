/*
 * Turns a list of FeedItem objects into ListView rows for an activity feed, followed by either a
 * footer row or a single empty-state row. getCount and getItem decide which of the three kinds a
 * position is. getItemViewType sorts rows into four recycle groups so getView gets back a
 * convertView from a matching layout. getView caches child views in a ViewClass tag and binds
 * text, images and click targets by item.type. Every view returned is kept in mAllItemView so
 * releaseRes can later send each one a GONE window-visibility change, the reverse of the VISIBLE
 * one sent at bind.
 */
package com.garreno.ntc.kok.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garreno.ntc.kok.CommentDialog;
import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.MainActivity;
import com.garreno.ntc.kok.PlaySongActivity15;
import com.garreno.ntc.kok.R;
import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.SongData;
import com.garreno.ntc.widget.RecyclableImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.CommonUtils;
import unnamed.FeedComment;
import unnamed.FeedItem;
import unnamed.HtmlEntityDecoder;

/**
 * Binds feed rows by item.type. Types 2 and 3 need item.share, type 4 needs item.contest and type
 * 5 needs item.medal. Past the items sits one footer row, or one empty-state row when the list
 * is null or empty.
 */
public class FeedListAdapter extends BaseAdapter implements AbsListView.RecyclerListener{
    
    Context mContext;
    private List mFeedArray;
    private LayoutInflater mInflate;
    /**
     * Set only through footerEnable; while false, a non-empty list has no extra row and the footer
     * branch of getView is never reached.
     */
    private boolean mEnableFooter = false;
    /**
     * When true the footer row stays but hides its text; when false it shows the no-more hint.
     */
    private boolean mHasMoreData = false;
    /**
     * Chooses the empty-state wording: the viewer's own feed versus another user's.
     */
    private boolean mMyFeed;
    /**
     * Id of the user whose feed this is; the head-icon click compares item owners with this, not
     * with mMyUid.
     */
    String mUserId;
    /**
     * Logged-in user's id from preferences, compared with each item's owner to drop the coloured
     * name prefix on the user's own items; it must be non-null once any item row binds.
     */
    private String mMyUid;
    /**
     * Grows with every view getView returns; being a Set, it holds a recycled view once however
     * often it is rebound.
     */
    private Set mAllItemView = new HashSet ();
    /**
     * Row kinds returned by getItemViewType; footer and empty-state rows share kind 0.
     */
    private final static int FEED_ADAPTER_TYPE_FOOTER = 0;
    private final static int FEED_ADAPTER_TYPE_SONG = 1;
    private final static int FEED_ADAPTER_TYPE_MV = 2;
    private final static int FEED_ADAPTER_TYPE_CONTEST = 3;
    private final static int FEED_ADAPTER_TYPE_COUNT = 4;
    protected final static String TAG = "FeedListAdapter";

	public FeedListAdapter(Context context, List data, boolean myFeed, String uid) {
		mContext = context;
		mFeedArray = data;
		mMyFeed = myFeed;
		mUserId = uid;
		// Casts the context to Activity, so the adapter can only be built from an Activity
		// context.
		mInflate = ((Activity)mContext).getLayoutInflater();
		mMyUid = KOKApplication.preference.getString("host_id");
	}
	
	/**
	 * Takes effect on the next getCount/getView; it does not call notifyDataSetChanged itself.
	 */
	public void footerEnable(boolean enable, boolean hasMoreData) {
		mEnableFooter = enable;
		mHasMoreData = hasMoreData;
	}
	
	/**
	 * With items, the footer adds one row: 10 items give 11 when enabled and 10 otherwise. A null
	 * or empty list always gives 1, the empty-state row.
	 */
	public int getCount() {
		if (mFeedArray != null && mFeedArray.size() > 0) {
			return mEnableFooter ? mFeedArray.size() + 1 : mFeedArray.size();
		}
		return 1;
	}

	/**
	 * Null past the list end is what getView and getItemViewType read as the footer or empty row.
	 */
	public Object getItem(int position) {
		if (mFeedArray != null && position >= 0 && position < mFeedArray.size()) {
			return mFeedArray.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		FeedItem feedItem = (FeedItem) getItem(position);
		View parentView = null;
		ViewClass holder = null;

		if (feedItem != null){
			// convertView comes from the same view-type group, so its tag is a ViewClass built
			// from the same layout family.
			if (convertView != null){
				parentView = convertView;
				holder = (ViewClass) parentView.getTag();
			} else {
				holder = new ViewClass();
				// item_mv rows (types 4 and 5) fill only msgView, timeView and userIcon;
				// item_record (type 3) has no songIconLayout; every other type fills all fields.
				switch (feedItem.type) {
				case 3:
					parentView = mInflate.inflate(R.layout.item_record, null);
					holder.commentLayout = parentView.findViewById(R.id.feed_comment_layout);
					holder.commentCountView = (TextView)parentView.findViewById(R.id.count_comment);
					holder.flowerCountView = (TextView)parentView.findViewById(R.id.count_flower);
					holder.songIconView = (RecyclableImageView) parentView.findViewById(R.id.song_icon);
					holder.playIcon = (RecyclableImageView) parentView.findViewById(R.id.play_icon);
					holder.songLayout = parentView.findViewById(R.id.song_layout);
					holder.msgView =(TextView)parentView.findViewById(R.id.content_txt);
					holder.timeView = (TextView)parentView.findViewById(R.id.time_txt);
					holder.userIcon = (RecyclableImageView)parentView.findViewById(R.id.user_icon);
					holder.commentList = (ListView)parentView.findViewById(R.id.comment_list);
					break;
				case 4:
				case 5:
					parentView = mInflate.inflate(R.layout.item_mv, null);
					holder.msgView =(TextView)parentView.findViewById(R.id.content_txt);
					holder.timeView = (TextView)parentView.findViewById(R.id.time_txt);
					holder.userIcon = (RecyclableImageView)parentView.findViewById(R.id.user_icon);
					break;
				default:
					parentView = mInflate.inflate(R.layout.item_activity, null);
					holder.commentLayout = parentView.findViewById(R.id.feed_comment_layout);
					holder.commentCountView = (TextView)parentView.findViewById(R.id.count_comment);
					holder.flowerCountView = (TextView)parentView.findViewById(R.id.count_flower);
					holder.songIconLayout = parentView.findViewById(R.id.song_icon_layout);
					holder.songIconView = (RecyclableImageView) parentView.findViewById(R.id.song_icon);
					holder.playIcon = (RecyclableImageView) parentView.findViewById(R.id.play_icon);
					holder.songLayout = parentView.findViewById(R.id.song_layout);
					holder.msgView =(TextView)parentView.findViewById(R.id.content_txt);
					holder.timeView = (TextView)parentView.findViewById(R.id.time_txt);
					holder.userIcon = (RecyclableImageView)parentView.findViewById(R.id.user_icon);
					holder.commentList = (ListView)parentView.findViewById(R.id.comment_list);
					break;
				}
				
				parentView.setTag(holder);
			}
			if (holder == null) {
				return parentView;
			}
			holder.tag = TAG + "_@_" + position;
			
			final FeedItem item = feedItem;
			// For the logged-in user's own items, uname is empty and the message is shown without
			// the name prefix.
			final boolean host = mMyUid.equals(String.valueOf(item.ownerId));
			String uname = host ? "" : item.ownerName;
			String content = "";
			//活动类型
			switch (item.type) {
			case 2:
			case 3:	
				// Type 2 shares the item_activity layout and view type with unknown types, so it
				// re-shows the parts that the default branch hides on a recycled row.
				if (item.type == 2) {
					holder.commentLayout.setVisibility(View.VISIBLE);
					holder.commentList.setVisibility(View.VISIBLE);
					holder.songIconLayout.setVisibility(View.VISIBLE);
					content = mContext.getString(R.string.send_a_record, item.share.songName);
				} else if (item.type == 3) {
					content = mContext.getString(R.string.send_bbs_record, item.share.songName);
				}
				
				holder.commentLayout.setVisibility(View.VISIBLE);
				holder.commentCountView.setText(item.share.commentCount + "");
				holder.flowerCountView.setText(item.share.flowerCount + "");
				// The default image is set before any picture URL, so it stays when the share has
				// no pictures. Type 3 asks for a screen-wide image.
				if (holder.songIconView != null) {
					Bundle iconConfig = new Bundle();
					if (item.type == 3) {
						iconConfig.putInt("_kok_exp_width_", KOKApplication.ScreenWidth);
					} else {
						// Scales 43 by ScreenDensity/160, e.g. 320 gives 86.
						iconConfig.putInt("_kok_exp_width_", (43 * KOKApplication.ScreenDensity / 160));
					}
					holder.songIconView.setImageInfo(R.drawable.img_default, iconConfig);	//默认图标

					// Only the first picture is used; type 3 sizes its URL with argument 0, type 2
					// with 3.
					if (item.share.pictures != null && item.share.pictures.size() > 0) {
						String url = ((ImageData)item.share.pictures.get(0)).url;
						if (item.type == 3) {
							holder.songIconView.setImageInfo(CommonUtils.toSizedImageUrl(url, 0), iconConfig);
						} else {
							holder.songIconView.setImageInfo(CommonUtils.toSizedImageUrl(url, 3), iconConfig);
						}						
					}
				}				
				if (holder.playIcon != null) {
					holder.playIcon.setImageInfo(R.drawable.play_icon, null);
				}
				// The click packs the share into a RecordData for PlaySongActivity15, with
				// shareType 2 for type 3 and 1 for type 2. REORDER_TO_FRONT brings an existing
				// instance of that activity forward instead of stacking a new one.
				holder.songLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RecordData current = new RecordData();
						current.songData = new SongData();
						current.id = item.share.shareId;
						if (item.type == 3) {
							current.shareType = 2;
						} else {
							current.shareType = 1;
						}
						current.userId = String.valueOf(item.ownerId);
						current.userName = item.ownerName;
						if (item.ownerHeadUrl != null) {
							current.userHeadImage = item.ownerHeadUrl.url;
						}						
						current.gender = item.ownerGender;	
						current.songData.songName = item.share.songName;
						current.songData.kscUrl = item.share.kscUrl;
						current.songUrl = item.share.playUrl;
						current.songImageDataList = item.share.pictures;
						current.chk = 1;
			
						Intent intent = new Intent(mContext, PlaySongActivity15.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("current_record", current);
						mContext.startActivity(intent);
						
					}
				});
				// A new CommentAdapter is set on each bind, and the list is resized only after it
				// holds this item's comments. Tapping any comment opens one CommentDialog for the
				// whole share, keyed by commentIndex rather than by the tapped row.
				if (holder.commentList != null) {
					if (item.share.comments != null) {
						holder.commentList.setAdapter(new CommentAdapter(mContext, item.share.comments));
						CommonUtils.fitListViewHeight( holder.commentList);
						holder.commentList.setVisibility(View.VISIBLE);
						
						holder.commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> listView, View itemView,
									int itemPosition, long itemId) {
								new CommentDialog(mContext, item.share.commentIndex, item.share.songName, true).show();
							}
						});
						
					} else {
						holder.commentList.setVisibility(View.GONE);
					}
				}
				
				break;
			case 4:
				// A positive rank selects the message that includes the rank; 0 or below leaves it
				// out.
				if (item.contest.rank > 0) {
					content = mContext.getString(R.string.praise_a_record_with_flower, item.contest.contestName, item.contest.rank);
				} else {
					content = mContext.getString(R.string.praise_a_record, item.contest.contestName);
				}				
				
				if (holder.songLayout != null) {
					// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and delivers
					// page index 2 to it through onNewIntent, instead of creating another
					// instance.
					holder.songLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("extra_pageindex", 2);
							mContext.startActivity(intent);
						}
					});
				}
				break;
			case 5:
				content = mContext.getString(R.string.challenge_someone, item.medal.name);
				break;
			default:
				// Unknown types share item_activity and its view type with type 2, so a recycled
				// row may still show type 2's comment area and click handler; they are hidden and
				// cleared here. content stays empty, so only the name prefix shows.
				holder.commentLayout.setVisibility(View.GONE);
				holder.commentList.setVisibility(View.GONE);
				holder.songIconLayout.setVisibility(View.GONE);
				holder.songLayout.setOnClickListener(null);
				break;
			}
			Spanned sp = null;
			// Items from other users get the owner's name in orange ahead of the message; both
			// parts go through toHalfWidth and are then parsed as HTML.
			if (!host) {
				sp = Html.fromHtml("<font color='#ff6600'>" + CommonUtils.toHalfWidth(uname) + "</font>" + CommonUtils.toHalfWidth(content));
			} else {				
				sp = Html.fromHtml(CommonUtils.toHalfWidth(content));
			}
			holder.msgView.setText(sp);
			
			String timeStr = CommonUtils.formatDateTime(mContext, item.createTime);
			holder.timeView.setText(timeStr);
			
			Bundle iconConfig = new Bundle();
			// 40 scaled by ScreenDensity/160, e.g. 320 gives 80, requested as a round bitmap.
			iconConfig.putInt("_kok_exp_width_",  (40 * KOKApplication.ScreenDensity / 160));
			iconConfig.putBoolean("_round_bitmap_", true);
			// The default head is set on every bind. When ownerHeadUrl is null, no image request is
			// made.
			holder.userIcon.setDefaultBitmap(KOKApplication.imageStorage.defaultHeadBitmap);
			if (item.ownerHeadUrl != null) {
				String url = item.ownerHeadUrl.url;
				holder.userIcon.setImageInfo(CommonUtils.toSizedImageUrl(url, 3), iconConfig);
			}	
			holder.userIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!mUserId.equals(String.valueOf(item.ownerId))) {
						// 如果不是自己的则跳转，是自己的情况下头像点击什么都不做
						CommonUtils.openUserProfileById(mContext, String.valueOf(item.ownerId));
					}
				}
			});
		} else if (mEnableFooter && mFeedArray != null && mFeedArray.size() > 0) { 
            // Footer and empty rows share view type 0, so a convertView is reused here only if it
            // has footer_text.
            parentView = (convertView != null && convertView.findViewById(R.id.footer_text) != null)
                    ? convertView : mInflate.inflate(R.layout.listview_footer, null);
            TextView txtView = (TextView) parentView.findViewById(R.id.footer_text);
			// With more data, the text is set to load_more but kept hidden; otherwise the no-more
			// hint is shown.
			if (mHasMoreData) {
				txtView.setText(R.string.load_more);    
				txtView.setVisibility(View.GONE);
			} else {
				txtView.setText(R.string.no_more_activity_hint);
                txtView.setVisibility(View.VISIBLE);
			}
		} else {
			// Reuses a convertView only if it has no footer_text and does have content_txt,
			// meaning it came from listview_empty.
			parentView = (convertView != null && convertView.findViewById(R.id.footer_text) == null
					&& convertView.findViewById(R.id.content_txt) != null)
					? convertView : mInflate.inflate(R.layout.listview_empty, null);
            TextView txtView = (TextView)parentView.findViewById(R.id.content_txt);
            if (mMyFeed) {
                txtView.setText("你还没有新动态哦！");
            } else {
                txtView.setText("Ta还没有新动态哦！");
            }
		}
		// Registers the row for releaseRes and sends it a VISIBLE window-visibility change, which
		// releaseRes later reverses with GONE.
		mAllItemView.add(parentView);
		parentView.dispatchWindowVisibilityChanged(View.VISIBLE);
		
		return parentView;
	}

    @Override
    public void onMovedToScrapHeap(View view) {

        // Reads the holder of a row going to the scrap heap and takes no further action.
        ViewClass vh = (ViewClass) view.getTag();
        if (vh == null) {
            return;
        }        
    }
	
    /**
     * Cached as the row's tag; fields that the inflated layout lacks stay null.
     */
    class ViewClass {

        String tag;
        View commentLayout;
        View songIconLayout;
        RecyclableImageView songIconView;
        RecyclableImageView playIcon;
        View songLayout;
        TextView msgView;
        TextView timeView;
        TextView commentCountView;
        TextView flowerCountView;
        RecyclableImageView userIcon;
        ListView commentList;
    }

	@Override
	public int getViewTypeCount() {
		return FEED_ADAPTER_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 3 maps to MV, 4 and 5 to CONTEST, other types to SONG, and null positions to
		// FOOTER. This must stay in step with the layout switch in getView so recycled views match
		// their rows.
		FeedItem item = (FeedItem) getItem(position);
		if (item != null) {
			switch (item.type) {
			case 3:
				return FEED_ADAPTER_TYPE_MV;
			case 4:
			case 5:
				return FEED_ADAPTER_TYPE_CONTEST;
			default:
				return FEED_ADAPTER_TYPE_SONG;
			}
		}
		return FEED_ADAPTER_TYPE_FOOTER;
	}
	
	/**
	 * Swaps the list and the feed owner without calling notifyDataSetChanged.
	 */
	public void setData(List listData, String userId) {
		mFeedArray = listData;
		mUserId = userId;
	}        
		
	/**
	 * Sends GONE to every view ever returned, including any still on screen; the set is not
	 * cleared.
	 */
	public void releaseRes() {
		Iterator it = mAllItemView.iterator();
		while (it.hasNext()) {
			View itemView = (View) it.next();
			itemView.dispatchWindowVisibilityChanged(View.GONE);
		}   
	}
	
    /**
     * Binds user_name to R.id.user_name and comment_content to R.id.comment_txt on item_comment
     * rows.
     */
    static class CommentAdapter extends SimpleAdapter {
        public CommentAdapter(Context context, List list) {
            super(context, makeAdapterData(list), R.layout.item_comment, new String[] {"user_name", "comment_content"}, new int[] {R.id.user_name, R.id.comment_txt});
        }
        
        /**
         * Builds one map per FeedComment with HTML entities in the text decoded, and keeps the raw
         * comment under data, which no view binds. A null list gives an empty list.
         */
        public static final List makeAdapterData(List list) {
            List data = new ArrayList ();
            if (list != null) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    FeedComment comment = (FeedComment) it.next();
                    Map map = new HashMap ();
                    map.put("user_name", comment.uname);
                    map.put("comment_content", HtmlEntityDecoder.decodeHtmlEntities(comment.content));
                    map.put("data", comment);
                    data.add(map);
                }
                return data;
            }
            return data;
        }
    }

}
