/*
 * Maps each layout resource of the app to the integer ID that Android layout-inflation calls take,
 * with one public static final int per layout. Each value follows the Android resource ID packing:
 * the high byte 0x7f marks the app's own package, the next byte 0x03 marks this resource type, and
 * the low 16 bits are the entry index. Entries appear in alphabetical name order, and their
 * indexes count up by one from 0x0000, so every layout has a distinct ID and no index is skipped.
 */
package com.garreno.ntc;

/**
 * Every member is a compile-time constant, so other classes that read one get the number inlined
 * into their own code; a changed value only reaches them once they are recompiled as well.
 */
public final class R$layout {
  /**
   * Entry index 0, so this ID equals the layout type base 0x7f030000 with nothing added.
   */
  public static final int about_act = 0x7f030000;
  public static final int achiev_act = 0x7f030001;
  public static final int achieve_item = 0x7f030002;
  public static final int achievement_head = 0x7f030003;
  public static final int achievement_item = 0x7f030004;
  public static final int album_detail_act = 0x7f030005;
  public static final int album_item = 0x7f030006;
  public static final int alert_view = 0x7f030007;
  public static final int bind_account_act = 0x7f030008;
  public static final int comment_dialog = 0x7f030009;
  public static final int comment_item = 0x7f03000a;
  public static final int feed_comment_item = 0x7f03000b;
  public static final int feedback = 0x7f03000c;
  public static final int game_act = 0x7f03000d;
  public static final int game_set_act = 0x7f03000e;
  public static final int game_set_item = 0x7f03000f;
  public static final int gameruler_act = 0x7f030010;
  public static final int gamesong_act = 0x7f030011;
  public static final int gender_filters = 0x7f030012;
  public static final int guide_act = 0x7f030013;
  public static final int guidepager_item = 0x7f030014;
  /**
   * The numbered variants get consecutive IDs 0x15, 0x16 and 0x17 because their names sort
   * together, and the same holds for hotuser_item1 to hotuser_item3.
   */
  public static final int hotrecord_item1 = 0x7f030015;
  public static final int hotrecord_item2 = 0x7f030016;
  public static final int hotrecord_item3 = 0x7f030017;
  public static final int hotuser_item1 = 0x7f030018;
  public static final int hotuser_item2 = 0x7f030019;
  public static final int hotuser_item3 = 0x7f03001a;
  public static final int image_item = 0x7f03001b;
  public static final int karaoke = 0x7f03001c;
  public static final int kok_super_top = 0x7f03001d;
  public static final int list_empty_item = 0x7f03001e;
  public static final int local_song_item = 0x7f03001f;
  public static final int localsong_act = 0x7f030020;
  public static final int login_act = 0x7f030021;
  /**
   * Worked example of reading an ID: the low 16 bits 0x0022 give index 34, so main is the 35th
   * layout name in sorted order.
   */
  public static final int main = 0x7f030022;
  public static final int modify_personal = 0x7f030023;
  public static final int motify_profile_image_dialog = 0x7f030024;
  public static final int mv_top = 0x7f030025;
  public static final int nearbyuser_act = 0x7f030026;
  public static final int nearbyuser_item = 0x7f030027;
  public static final int new_portal_act = 0x7f030028;
  public static final int newrecord_item = 0x7f030029;
  public static final int notice_act = 0x7f03002a;
  public static final int notice_list_item = 0x7f03002b;
  public static final int notification = 0x7f03002c;
  public static final int notification_progress = 0x7f03002d;
  public static final int oauth = 0x7f03002e;
  public static final int on_screen_hint = 0x7f03002f;
  public static final int play_dialog = 0x7f030030;
  public static final int play_song_top_15 = 0x7f030031;
  public static final int profile_act = 0x7f030032;
  public static final int profile_item_audio = 0x7f030033;
  public static final int profile_item_masterpiece = 0x7f030034;
  public static final int profile_item_myprofile_head = 0x7f030035;
  public static final int profile_item_text = 0x7f030036;
  public static final int profile_item_userprofile_head = 0x7f030037;
  public static final int profile_item_video = 0x7f030038;
  public static final int publish_mv_act = 0x7f030039;
  public static final int publish_record = 0x7f03003a;
  public static final int pull_to_refresh_bottom = 0x7f03003b;
  public static final int rank_item = 0x7f03003c;
  public static final int recommend_friend_item = 0x7f03003d;
  public static final int record_success = 0x7f03003e;
  public static final int refresh_footer = 0x7f03003f;
  public static final int refresh_header = 0x7f030040;
  public static final int refresh_listview = 0x7f030041;
  public static final int register_act = 0x7f030042;
  /**
   * The six renren_sdk_ entries, indexes 0x43 to 0x48, form one run only because alphabetical
   * sorting groups names that share a prefix.
   */
  public static final int renren_sdk_create_album = 0x7f030043;
  public static final int renren_sdk_login_entry = 0x7f030044;
  public static final int renren_sdk_pay_repair = 0x7f030045;
  public static final int renren_sdk_pay_repair_item = 0x7f030046;
  public static final int renren_sdk_status_pub = 0x7f030047;
  public static final int renren_sdk_upload_photo = 0x7f030048;
  public static final int rotate_image_item = 0x7f030049;
  public static final int search_friend_activity = 0x7f03004a;
  public static final int search_friendlist_activity = 0x7f03004b;
  public static final int search_singer_item = 0x7f03004c;
  public static final int search_user_item = 0x7f03004d;
  public static final int setting_act = 0x7f03004e;
  public static final int share = 0x7f03004f;
  public static final int share_mblog_view = 0x7f030050;
  public static final int sidebar = 0x7f030051;
  public static final int singer_act = 0x7f030052;
  public static final int singer_item = 0x7f030053;
  public static final int singerlist_item = 0x7f030054;
  public static final int single_selection_dialog = 0x7f030055;
  public static final int single_selection_list_item = 0x7f030056;
  public static final int song_friend_act = 0x7f030057;
  public static final int song_friend_item = 0x7f030058;
  public static final int song_recorded_act = 0x7f030059;
  public static final int song_recorded_item = 0x7f03005a;
  public static final int songlist_act = 0x7f03005b;
  public static final int songlist_item = 0x7f03005c;
  public static final int top_bar = 0x7f03005d;
  public static final int top_score5_item = 0x7f03005e;
  /**
   * The nine umeng_ entries, indexes 0x5f to 0x67, form a similar contiguous run, with vod_act
   * following straight after at 0x68.
   */
  public static final int umeng_common_download_notification = 0x7f03005f;
  public static final int umeng_fb_atom = 0x7f030060;
  public static final int umeng_fb_conversation = 0x7f030061;
  public static final int umeng_fb_conversation_item = 0x7f030062;
  public static final int umeng_fb_conversations = 0x7f030063;
  public static final int umeng_fb_conversations_item = 0x7f030064;
  public static final int umeng_fb_list_item = 0x7f030065;
  public static final int umeng_fb_new_reply_alert_dialog = 0x7f030066;
  public static final int umeng_fb_send_feedback = 0x7f030067;
  public static final int vod_act = 0x7f030068;
  public static final int vod_head = 0x7f030069;
  public static final int vod_search_activity = 0x7f03006a;
  public static final int vod_singersong_act = 0x7f03006b;
  public static final int vodrecord_act = 0x7f03006c;
  /**
   * Last entry, at index 0x6d, which is 109, so this table holds 110 layout IDs, and any value in
   * the layout type above 0x7f03006d names no entry here.
   */
  public static final int vodsong_act = 0x7f03006d;
}
