/*
 * Builds the app's server calls: each static method either returns a URL string or sets up a
 * passed-in HttpRequest with its URL, method, redirect policy, form params or body. Every server
 * URL begins with the shared static baseUrl, so it must be assigned before any method here runs.
 * Calls tied to a session read access_token, and sometimes host_id, from KOKApplication.preference
 * at call time, so the most recently stored values are used. Some methods leave out the token when
 * it is empty; others always append it. The three upload methods use a fixed upload endpoint
 * instead and send a local file as the body.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.garreno.ntc.kok.KOKApplication;
import com.garreno.ntc.kok.service.UploadMVService.VideoEnIdData;
import com.garreno.ntc.kok.service.UploadMVService.VideoInfo;
import com.garreno.ntc.kok.service.UploadMVService.VideoURLData;
import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.SongData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public final class ApiRequests
{
  /**
   * Every path is concatenated straight after this value with no separator, so it must end in a
   * slash. While it is still null, every URL built from it starts with the text null.
   */
  public static String baseUrl = null;
  
  /**
   * offset and count are ints and go in unencoded; for example, offset 20 and count 10 produce
   * &offset=20&count=10. The id is appended as given.
   */
  public static final String getAlbumSongListUrl(int offset, int count, String id) {
    return baseUrl + "api/album/songlist?app_id=" + "YOUR_APP_ID" + "&id=" + id + "&offset=" + offset + "&count=" + count;
  }

  /**
   * songinfo is the account LoginUtils fills (url token, lyricUrl expires_in, name uid, artist
   * nickname, album avatar, duration gender). Only the token and nickname are encoded, with the
   * platform default charset. URLEncoder throws NullPointerException if either is null. The token is appended only when it is non-null and
   * non-empty.
   */
  public static final String getBindUrl(SongInfo songinfo, String type)
  {
    // Read before the URL is built; the guard below adds &token= only for a non-null, non-empty
    // value.
    String accessToken = KOKApplication.preference.getString("access_token");
    // The only values passed through URLEncoder.encode are songinfo.url and songinfo.artist. Every
    // other field is appended exactly as its string form, so any & or = inside one of them would
    // split the query.
    String url = baseUrl + "api/regist/bind?app_id=" + "YOUR_APP_ID" + "&third_token=" + URLEncoder.encode(songinfo.url) + 
      "&third_refresh_token=" + songinfo.lyricUrl + "&third_uid=" + songinfo.name + "&type=" + 
      type + "&uname=" + URLEncoder.encode(songinfo.artist) + "&head_url=" + songinfo.album + 
      "&gender=" + songinfo.duration;
    if ((accessToken != null) && (!"".equals(accessToken)))
    {
      url = url + "&token=" + accessToken;
    }
    return url;
  }

  /**
   * This web/ path takes no app_id, and it names the parameter id, where loadContest uses
   * contest_id.
   */
  public static final String getContestUrl(String contestId) {
    return baseUrl + "web/contest/get?id=" + contestId;
  }

  /**
   * The paged list builders here share one pattern: path, app_id, then offset and count as plain
   * ints, so nothing needs encoding.
   */
  public static final String getHotSongUrl(int offset, int count)
  {
    return baseUrl + "api/song/hot" + "?app_id=" + "YOUR_APP_ID" + "&offset=" + offset + "&count=" + count;
  }

  public static final String getHotUserUrl(int offset, int count) {
    return baseUrl + "api/user/hot" + "?app_id=" + "YOUR_APP_ID" + "&offset=" + offset + "&count=" + count;
  }

  public static final String getMoneyboxSongUrl(int offset, int count) {
    return baseUrl + "api/song/moneybox" + "?app_id=" + "YOUR_APP_ID" + "&offset=" + offset + "&count=" + count;
  }

  public static final String getNewShareUrl(int offset, int count) {
    return baseUrl + "api/share/new" + "?app_id=" + "YOUR_APP_ID" + "&offset=" + offset + "&count=" + count;
  }

  public static final String getNewSongUrl(int offset, int count) {
    return baseUrl + "api/song/new" + "?app_id=" + "YOUR_APP_ID" + "&offset=" + offset + "&count=" + count;
  }

  /**
   * ids is inserted as given, without encoding, so the caller must pass it already in query-safe
   * form.
   */
  public static final String getSingerImageUrl(String ids) {
    return baseUrl + "api/singer/image?app_id=" + "YOUR_APP_ID" + "&ids=" + ids;
  }

  /**
   * The token is added only when non-empty. The longitude and latitude strings are appended
   * untouched, and gender is appended as a plain int.
   */
  public static final String getSurroundUsersUrl(String longitude, String latitude, int offset, int count, int gender)
  {
    String accessToken = KOKApplication.preference.getString("access_token");
    return baseUrl + 
      "api/lbs/surroudUsers?&app_id=" + "YOUR_APP_ID" + (
      TextUtils.isEmpty(accessToken) ? "" : new StringBuilder("&token=").append(
      accessToken).toString()) + "&longitude=" + longitude + "&latitude=" + latitude + 
      "&offset=" + offset + "&count=" + count + "&gender=" + gender;
  }

  /**
   * The token is appended unconditionally, unlike the isEmpty-guarded builders, so this call
   * assumes a stored login. Redirect following is turned on first.
   */
  public static final void loadAchievements(HttpRequest request, int offset, int count) {
    request.setFollowRedirects(true);
    request.setUrl(baseUrl + "api/achieve/get" + 
      "?app_id=" + "YOUR_APP_ID" + "&token=" + KOKApplication.preference.getString("access_token") + "&offset=" + offset + "&count=" + count);
  }

  /**
   * Only the URL is set, so the request keeps whatever method and redirect setting it already had.
   */
  public static final void loadAdvertisement(HttpRequest request) {
    request.setUrl(baseUrl + 
      "api/advertisement/get?app_id=" + "YOUR_APP_ID");
  }

  public static final void loadAlbumDetail(HttpRequest request, String albumId) {
    request.setUrl(baseUrl + 
      "api/album/detail?app_id=" + "YOUR_APP_ID" + "&id=" + albumId);
  }

  public static final void loadAlbums(HttpRequest request, int offset, int count) {
    request.setUrl(baseUrl + 
      "api/album/get?app_id=" + "YOUR_APP_ID" + "&offset=" + offset + "&count=" + count);
  }

  /**
   * Returns nothing; it sets the URL on the given request, using the key contest_id.
   */
  public static final void loadContest(HttpRequest request, String contestId)
  {
    request.setUrl(baseUrl + 
      "api/contest/get?app_id=" + "YOUR_APP_ID" + "&contest_id=" + contestId);
  }

  public static final void loadContestList(HttpRequest request, int offset, int count)
  {
    request.setUrl(baseUrl + 
      "api/contest/list?app_id=" + "YOUR_APP_ID" + "&offset=" + offset + "&count=" + count);
  }

  public static final void loadContestSongs(HttpRequest request, String contestId)
  {
    request.setUrl(baseUrl + "api/contest/song" + "?app_id=" + "YOUR_APP_ID" + "&contest_id=" + contestId);
  }

  /**
   * The today and total rank calls differ only in path. Both send contest_id plus offset and
   * count.
   */
  public static final void loadContestTodayRank(HttpRequest request, String contestId, int offset, int count)
  {
    request.setUrl(baseUrl + "api/contest/todayRank" + "?app_id=" + "YOUR_APP_ID" + "&contest_id=" + contestId + "&offset=" + offset + "&count=" + count);
  }

  public static final void loadContestTotalRank(HttpRequest request, String contestId, int offset, int count)
  {
    request.setUrl(baseUrl + 
      "api/contest/totalRank" + "?app_id=" + "YOUR_APP_ID" + "&contest_id=" + contestId + "&offset=" + offset + "&count=" + count);
  }

  /**
   * hostId is a caller argument here, unlike loadShares, which reads host_id from preferences. The
   * token is dropped when empty.
   */
  public static final void loadFriendFeeds(HttpRequest request, String hostId, int offset, int count)
  {
    String accessToken = KOKApplication.preference.getString("access_token");
    request.setUrl(baseUrl + 
      "api/feed/get_friend_feeds?app_id=" + "YOUR_APP_ID" + (TextUtils.isEmpty(accessToken) ? "" : new StringBuilder("&token=").append(
      accessToken).toString()) + "&uid=" + hostId + "&offset=" + offset + "&count=" + 
      count);
  }

  /**
   * Produces the same URL as getHotUserUrl but sets it on the request instead of returning it.
   */
  public static final void loadHotUsers(HttpRequest request, int offset, int count)
  {
    request.setUrl(baseUrl + "api/user/hot" + "?app_id=" + "YOUR_APP_ID" + "&offset=" + offset + "&count=" + count);
  }

  /**
   * The four message calls (load, delete, mark read, unread count) each turn on redirect following
   * and append the stored token with no empty check.
   */
  public static final void loadMessages(HttpRequest request, int offset, int count) {
    request.setFollowRedirects(true);
    request.setUrl(baseUrl + "api/message/get" + 
      "?app_id=" + "YOUR_APP_ID" + "&token=" + KOKApplication.preference.getString("access_token") + "&offset=" + offset + "&count=" + count);
  }

  /**
   * Only the stored token identifies whose feeds these are; no uid is sent, unlike
   * loadFriendFeeds.
   */
  public static final void loadMyFeeds(HttpRequest request, int offset, int count)
  {
    request.setFollowRedirects(true);
    request.setUrl(baseUrl + "api/feed/get_my_feeds" + 
      "?app_id=" + "YOUR_APP_ID" + "&token=" + KOKApplication.preference.getString("access_token") + "&offset=" + offset + "&count=" + count);
  }

  public static final void loadShareDetail(HttpRequest request, String activeId) {
    request.setUrl(baseUrl + 
      "api/share/detail?app_id=" + "YOUR_APP_ID" + "&id=" + activeId);
  }

  public static final void loadShareHot(HttpRequest request, int offset, int count) {
    request.setUrl(baseUrl + 
      "api/share/hot" + "?app_id=" + "YOUR_APP_ID" + "&offset=" + offset + "&count=" + count);
  }

  /**
   * Both values are read at call time. Only the token is optional; host_id is appended even when
   * it is absent.
   */
  public static final void loadShares(HttpRequest request, int offset, int count)
  {
    String accessToken = KOKApplication.preference.getString("access_token");
    String hostId = KOKApplication.preference.getString("host_id");
    request.setUrl(baseUrl + 
      "api/share/get" + "?app_id=" + "YOUR_APP_ID" + (
      TextUtils.isEmpty(accessToken) ? "" : new StringBuilder("&token=").append(
      accessToken).toString()) + "&uid=" + hostId + "&offset=" + offset + "&count=" + 
      count);
  }

  public static final void loadSingerDetail(HttpRequest request, String singerId) {
    request.setUrl(baseUrl + "api/singer/detail" + "?app_id=" + "YOUR_APP_ID" + "&id=" + singerId);
  }

  /**
   * loadSingerSongs and loadSongsBySinger both send the singer id under the key id, but they call
   * different paths.
   */
  public static final void loadSingerSongs(HttpRequest request, String singerId, int offset, int count)
  {
    request.setUrl(baseUrl + "api/singer/get" + "?app_id=" + "YOUR_APP_ID" + "&id=" + singerId + "&offset=" + offset + "&count=" + count);
  }

  public static final void loadSongsBySinger(HttpRequest request, String singerId, int offset, int count)
  {
    request.setUrl(baseUrl + "api/song/singerSong" + "?app_id=" + "YOUR_APP_ID" + "&id=" + singerId + "&offset=" + offset + "&count=" + count);
  }

  /**
   * The count is fixed at 5; the caller supplies only songId and score.
   */
  public static final void loadTopScore(HttpRequest request, String songId, int score)
  {
    request.setUrl(baseUrl + 
      "api/share/topScore" + "?app_id=" + "YOUR_APP_ID" + "&songId=" + songId + "&score=" + score + "&count=5");
  }

  public static final void tryListen(HttpRequest request, String songId)
  {
    request.setUrl(baseUrl + 
      "api/ting/try_listen" + "?app_id=" + "YOUR_APP_ID" + "&id=" + songId);
  }

  /**
   * Sends only app_id and the stored token, with redirects followed.
   */
  public static final void loadUnreadCount(HttpRequest request)
  {
    request.setFollowRedirects(true);
    request.setUrl(baseUrl + 
      "api/message/unread_count" + "?app_id=" + "YOUR_APP_ID" + "&token=" + KOKApplication.preference.getString("access_token"));
  }

  /**
   * Sends only the token. loadUserInfoById below adds an explicit uid and leaves the token out
   * when it is empty.
   */
  public static final void loadUserInfo(HttpRequest request)
  {
    request.setFollowRedirects(true);
    request.setUrl(baseUrl + 
      "api/user/getInfo" + "?app_id=" + "YOUR_APP_ID" + "&token=" + KOKApplication.preference.getString("access_token"));
  }

  public static final void loadUserInfoById(HttpRequest request, String hostId)
  {
    String accessToken = KOKApplication.preference.getString("access_token");
    request.setUrl(baseUrl + 
      "api/user/getInfo" + "?app_id=" + "YOUR_APP_ID" + (
      TextUtils.isEmpty(accessToken) ? "" : new StringBuilder("&token=").append(
      accessToken).toString()) + "&uid=" + hostId);
  }

  /**
   * Sends only app_id and, when non-empty, the token.
   */
  public static final void loadVideoEnId(HttpRequest request)
  {
    String accessToken = KOKApplication.preference.getString("access_token");
    request.setUrl(baseUrl + "api/video/getEnId" + "?app_id=" + "YOUR_APP_ID" + (TextUtils.isEmpty(accessToken) ? "" : new StringBuilder("&token=").append(
      accessToken).toString()));
  }

  /**
   * type is an int passed straight through. uid is the stored host_id rather than an argument, so
   * this always asks for the stored user's list.
   */
  public static final void loadAttentionList(HttpRequest request, int offset, int count, int type)
  {
    String hostId = KOKApplication.preference.getString("host_id");
    request.setUrl(baseUrl + "api/attention/get" + "?app_id=" + "YOUR_APP_ID" + "&uid=" + hostId + "&type=" + type + "&offset=" + offset + "&count=" + count);
  }

  /**
   * type=2 is fixed. The version name, version number and channel come from static fields on
   * KOKApplication, and each one prints as null if it has not been set.
   */
  public static final void checkVersion(HttpRequest request)
  {
    String url = baseUrl + "api/version/check" + "?app_id=" + "YOUR_APP_ID" + "&type=2" + "&version=" + KOKApplication.versionName + "&versionNumber=" + KOKApplication.versionNumber + "&channelName=" + KOKApplication.channelName;
    request.setUrl(url);
  }

  /**
   * A POST whose parameters all stay in the query string, with no form params.
   */
  public static final void deleteAttention(HttpRequest request, String targetId)
  {
    request.setFollowRedirects(true);
    request.setMethod("POST");
    request.setUrl(baseUrl + "api/attention/del?" + "app_id=" + "YOUR_APP_ID" + "&token=" + KOKApplication.preference.getString("access_token") + "&target=" + targetId);
  }

  public static final void deleteMessage(HttpRequest request, String messageId) {
    request.setFollowRedirects(true);
    request.setUrl(baseUrl + "api/message/del" + 
      "?app_id=" + "YOUR_APP_ID" + "&token=" + KOKApplication.preference.getString("access_token") + "&message_id=" + messageId);
  }

  /**
   * Uses the key share_id, while activeShare sends its id under shareId.
   */
  public static final void deleteShare(HttpRequest request, String shareId)
  {
    request.setFollowRedirects(true);
    request.setUrl(baseUrl + "api/share/del" + 
      "?app_id=" + "YOUR_APP_ID" + "&token=" + KOKApplication.preference.getString("access_token") + "&share_id=" + shareId);
  }

  /**
   * The credentials go as form params on a POST rather than in the URL, and no token is attached.
   */
  public static final void login(HttpRequest request, String email, String password)
  {
    request.setUrl(baseUrl + "api/login");
    request.setMethod("POST");
    request.addFormParam("app_id", "YOUR_APP_ID");
    request.addFormParam("email", email);
    request.addFormParam("passwd", password);
  }

  public static final void markMessageRead(HttpRequest request, String messageId)
  {
    request.setFollowRedirects(true);
    request.setUrl(baseUrl + "api/message/read" + 
      "?app_id=" + "YOUR_APP_ID" + "&token=" + KOKApplication.preference.getString("access_token") + "&mid=" + messageId);
  }

  /**
   * Same form-POST pattern as login, with an extra name field.
   */
  public static final void register(HttpRequest request, String email, String name, String password)
  {
    request.setUrl(baseUrl + "api/regist");
    request.setMethod("POST");
    request.addFormParam("app_id", "YOUR_APP_ID");
    request.addFormParam("email", email);
    request.addFormParam("name", name);
    request.addFormParam("passwd", password);
  }

  /**
   * Click reports send only app_id and the id, with no token.
   */
  public static final void reportSingerClick(HttpRequest request, String singerId) {
    request.setFollowRedirects(true);
    request.setUrl(baseUrl + "api/singer/click" + 
      "?app_id=" + "YOUR_APP_ID" + "&singer_id=" + singerId);
  }

  public static final void reportSongClick(HttpRequest request, String songId)
  {
    request.setFollowRedirects(true);
    request.setUrl(baseUrl + "api/song/click" + 
      "?app_id=" + "YOUR_APP_ID" + "&song_id=" + songId);
  }

  /**
   * UTF-8 is a charset every Java platform must support, so the catch is not expected to run; if
   * it did, the request's URL would be left unset. A null keyWord makes encode throw
   * NullPointerException.
   */
  public static final void searchSongs(HttpRequest request, String keyWord, int offset, int count)
  {
    try {
      request.setUrl(baseUrl + "api/search/searchss" + 
        "?app_id=" + "YOUR_APP_ID" + "&key=" + URLEncoder.encode(keyWord, "utf-8") + "&offset=" + offset + "&count=" + count);
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  /**
   * type is optional and skipped when empty. keyWord goes through the default-charset one-argument
   * encode, unlike searchSongs, which names UTF-8.
   */
  public static final void searchFriends(HttpRequest request, String type, String keyWord, int offset, int count)
  {
    request.setFollowRedirects(true);
    request.setUrl(baseUrl + "api/search/searchFriends" + 
      "?app_id=" + "YOUR_APP_ID" + "&token=" + KOKApplication.preference.getString("access_token") + (TextUtils.isEmpty(type) ? "" : new StringBuilder("&type=").append(type).toString()) + "&key=" + 
      URLEncoder.encode(keyWord) + "&offset=" + offset + "&count=" + count);
  }

  /**
   * A POST with its parameters in the query string. enType is appended as an int.
   */
  public static final void sendFlower(HttpRequest request, String enId, int enType)
  {
    request.setFollowRedirects(true);
    request.setMethod("POST");
    request.setUrl(baseUrl + "api/flower/send" + 
      "?app_id=" + "YOUR_APP_ID" + "&token=" + KOKApplication.preference.getString("access_token") + 
      "&en_id=" + enId + 
      "&en_type=" + enType);
  }

  /**
   * An empty token still produces an empty &token= here, unlike the builders that drop the key.
   * The doubles use Java's default formatting, so 116.4 stays 116.4 but 0.00001 would print as
   * 1.0E-5.
   */
  public static final void sendGps(HttpRequest request, double lon, double lat)
  {
    String accessToken = KOKApplication.preference.getString("access_token");
    request.setUrl(baseUrl + "api/lbs/sendGps" + 
      "?app_id=" + 
      "YOUR_APP_ID" + 
      "&token=" + 
      (
      TextUtils.isEmpty(
      accessToken) ? 
      "" : 
      accessToken) + 
      "&longitude=" + 
      lon + 
      "&latitude=" + 
      lat);
  }

  /**
   * uploadid is the current epoch milliseconds, so two uploads started in the same millisecond
   * share an id. The part headers go through setQueryParam, the file at filePath becomes the body,
   * and a null path names the part default.jpg.
   */
  public static final void uploadAlbumPicture(HttpRequest request, String filePath)
  {
    request.setUrl("http://upload.example/upload.fcgi" + "?pagetype=kokalbumpic" + "&tick=YOUR_ALBUM_UPLOAD_TICK" + "&uploadid=" + System.currentTimeMillis() + "&hostid=" + KOKApplication.preference.getString("host_id"));
    request.setMethod("POST");
    request.setQueryParam("Content-Disposition", "form-data; name=\"picfile\"; filename=\"" + 
      (filePath == null ? "default.jpg" : CommonUtils.getFileName(filePath)) + "\"");
    request.setQueryParam("Content-Type", "image/jpg");
    request.setBodyOverride(filePath);
  }

  /**
   * Identical to uploadAlbumPicture except for pagetype and tick; neither of the two picture
   * uploads turns on redirect following.
   */
  public static final void uploadHeadPicture(HttpRequest request, String filePath)
  {
    request.setUrl("http://upload.example/upload.fcgi" + "?pagetype=kokhead" + "&tick=YOUR_HEAD_UPLOAD_TICK" + "&uploadid=" + System.currentTimeMillis() + "&hostid=" + KOKApplication.preference.getString("host_id"));
    request.setMethod("POST");
    request.setQueryParam("Content-Disposition", "form-data; name=\"picfile\"; filename=\"" + 
      (filePath == null ? "default.jpg" : CommonUtils.getFileName(filePath)) + "\"");
    request.setQueryParam("Content-Type", "image/jpg");
    request.setBodyOverride(filePath);
  }

  /**
   * Unlike the picture uploads, it follows redirects. It names a null path default.aac with type
   * audio/x-aac but keeps the form field name picfile.
   */
  public static final void uploadSongFile(HttpRequest request, String filePath)
  {
    request.setFollowRedirects(true);
    request.setUrl("http://upload.example/upload.fcgi" + "?pagetype=koksong" + "&tick=YOUR_SONG_UPLOAD_TICK" + "&uploadid=" + System.currentTimeMillis() + "&hostid=" + KOKApplication.preference.getString("host_id"));
    request.setMethod("POST");
    request.setQueryParam("Content-Disposition", "form-data; name=\"picfile\"; filename=\"" + 
      (filePath == null ? "default.aac" : CommonUtils.getFileName(filePath)) + "\"");
    request.setQueryParam("Content-Type", "audio/x-aac");
    request.setBodyOverride(filePath);
  }

  /**
   * Only content is UTF-8 encoded; activeId and platform are appended raw. If encoding failed, the
   * URL would stay unset.
   */
  public static final void activeShare(HttpRequest request, String activeId, String content, String platform) {
    request.setFollowRedirects(true);
    try {
      request.setUrl(baseUrl + "api/share/active_share" + 
        "?app_id=" + "YOUR_APP_ID" + "&token=" + KOKApplication.preference.getString("access_token") + "&shareId=" + activeId + "&content=" + 
        URLEncoder.encode(content, "utf-8") + "&sharePlatform=" + platform);
      // the query holds the access token, so only the endpoint is logged
      DebugLog.info("url:" + baseUrl + "api/share/active_share");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  public static final void addAttention(HttpRequest request, String targetId)
  {
    request.setFollowRedirects(true);
    request.setMethod("POST");
    request.setUrl(baseUrl + "api/attention/add" + "?app_id=" + "YOUR_APP_ID" + "&token=" + KOKApplication.preference.getString("access_token") + "&target=" + targetId);
  }

  /**
   * Sends every upload detail in one long query string on a POST. The fixed values are channel_id
   * 0, video_privacy 1 and ext_name mp4. The location comes from the static
   * KOKApplication.longitude and latitude. title and desc must be non-null for URLEncoder.
   */
  public static final void saveVideo(HttpRequest request, Context context, VideoEnIdData enId, VideoURLData videoUrl, VideoInfo videoInfo, ImageData imageData, RecordData recordData, String switch2Platform)
  {
    String accessToken = KOKApplication.preference.getString("access_token");
    request.setMethod("POST");
    // recordData must be non-null, because songData is read from it here. songData itself may be
    // null: song_id then becomes 0 and song_name empty. An empty songId also gives 0, since the
    // Integer 0 prints the same as the string.
    SongData songData = recordData.songData;
    request.setUrl(baseUrl + 
      "api/video/save" + "?app_id=" + "YOUR_APP_ID" + (
      TextUtils.isEmpty(accessToken) ? "" : new StringBuilder("&token=").append(
      accessToken).toString()) + "&user_hex=" + videoUrl.userHex + "&upload_url=" + 
      videoUrl.uploadURL + "&trans_type=" + videoUrl.transType + "&video_type=" + 
      videoUrl.videoType + "&v_file=" + videoInfo.v_file + "&title=" + 
      URLEncoder.encode(videoInfo.title) + "&desc=" + URLEncoder.encode(videoInfo.desc) + 
      "&md5=" + videoInfo.md5 + "&channel_id=" + 0 + "&machine_id=" + 
      CommonUtils.getImei(context) + "&machine_info=" + 
      CommonUtils.getEncodedDeviceName() + "&src_file_size=" + 
      videoInfo.file_size + "&ext_name=" + "mp4" + "&long_gps=" + 
      KOKApplication.longitude + "&lat_gps=" + KOKApplication.latitude + "&rotate=" + 
      videoInfo.rotateDegree + "&w_uid=" + videoUrl.w_uid + "&en_id=" + 
      enId.en_id + "&en_type=" + enId.en_type + "&pic_url=" + imageData.url + 
      "&pic_height=" + imageData.height + "&pic_width=" + imageData.width + 
      "&video_privacy=" + 1 + "&score=" + recordData.score + "&share_platform=" + 
      switch2Platform + "&song_id=" + (
      songData == null ? "0" : TextUtils.isEmpty(songData.songId) ? Integer.valueOf(0) : songData.songId) + 
      "&song_name=" + (
      songData == null ? "" : TextUtils.isEmpty(songData.songName) ? "" : URLEncoder.encode(songData.songName)));
  }

  /**
   * Sends the same md5, machine_id, machine_info, ext_name and src_file_size keys that saveVideo
   * sends, with the token dropped when empty.
   */
  public static final void queryVideo(HttpRequest request, Context context, String md5, long fileSize)
  {
    String accessToken = KOKApplication.preference.getString("access_token");
    request.setUrl(baseUrl + 
      "api/video/get" + "?app_id=" + "YOUR_APP_ID" + (
      TextUtils.isEmpty(accessToken) ? "" : new StringBuilder("&token=").append(
      accessToken).toString()) + "&machine_info=" + CommonUtils.getEncodedDeviceName() + "&machine_id=" + CommonUtils.getImei(context) + "&md5=" + md5 + "&ext_name=" + "mp4" + "&src_file_size=" + fileSize);
  }

  /**
   * type becomes url_type, while imageData.type is sent under type. The url, width and height are
   * appended unencoded.
   */
  public static final void updatePictureUrl(HttpRequest request, ImageData imageData, String type)
  {
    request.setFollowRedirects(true);
    request.setMethod("POST");
    String url = baseUrl + "api/user/update_picture_url?app_id=" + "YOUR_APP_ID" + "&token=" + 
      KOKApplication.preference.getString("access_token") + "&url=" + imageData.url + "&type=" + 
      imageData.type + "&url_type=" + type + "&width=" + imageData.width + 
      "&height=" + imageData.height;
    request.setUrl(url);
  }

  /**
   * sign is sent under the key address, and userName and sign must both be non-null for
   * URLEncoder. birthday and bestMV are appended raw. The method is set to POST only after the URL
   * is set.
   */
  public static final void updateUserInfo(HttpRequest request, String userName, String birthday, String sign, int sex, String bestMV)
  {
    request.setFollowRedirects(true);
    request.setUrl(baseUrl + 
      "api/user/updateInfo" + 
      "?" + 
      "app_id=" + 
      "YOUR_APP_ID" + 
      "&token=" + 
      KOKApplication.preference.getString("access_token") + 
      "&userName=" + 
      URLEncoder.encode(
      userName) + 
      "&sex=" + 
      sex + 
      "&address=" + 
      URLEncoder.encode(
      sign) + 
      "&birthday=" + 
      birthday + 
      "&bestKokId=" + 
      bestMV);
    request.setMethod("POST");
  }

  /**
   * recordData.songData must be non-null here, unlike in saveVideo. Its name is encoded with the
   * platform default charset.
   */
  public static final void saveShare(HttpRequest request, RecordData recordData, List<ImageData> imageList, String platform)
  {
    request.setFollowRedirects(true);
    request.setMethod("POST");
    String url = baseUrl + "api/share/save" + "?app_id=" + "YOUR_APP_ID" + "&token=" + 
      KOKApplication.preference.getString("access_token") + "&songId=" + recordData.songData.songId + 
      "&songName=" + URLEncoder.encode(recordData.songData.songName) + "&sharePlatform=" + platform + 
      "&songUrl=" + recordData.songUrl + "&duration=" + recordData.duration + "&score=" + recordData.score;
    // A null list counts as empty, so no picture parameters are added.
    int size = imageList == null ? 0 : imageList.size();
    // at most three pictures are attached
    for (int i = 0; (i < size) && (i < 3); i++) {
      // The loop takes at most three images; for example, two images give songPic1, type1, width1,
      // height1, then the same four keys numbered 2.
      ImageData imageData = (ImageData)imageList.get(i);
      url = url + "&songPic" + (i + 1) + "=" + imageData.url + "&type" + (i + 1) + "=" + 
        imageData.type + "&width" + (i + 1) + "=" + imageData.width + "&height" + (
        i + 1) + "=" + imageData.height;
    }
    request.setUrl(url);
  }

  /**
   * Here the token comes from the caller rather than from the stored preference.
   */
  public static final void unbindAccount(HttpRequest request, String token, String type)
  {
    request.setFollowRedirects(true);
    request.setMethod("POST");
    request.setUrl(baseUrl + "api/regist/unbind?app_id=" + "YOUR_APP_ID" + "&token=" + token + "&type=" + type);
  }

  /**
   * The form params map as follows: singerId to comment_index, type to song_name, replyId to
   * comment_id, and receiverId and receiverName to commentator_uid and commentator_uname.
   */
  public static final void addComment(HttpRequest request, String content, String singerId, String type, String replyId, String receiverId, String receiverName)
  {
    request.setFollowRedirects(true);
    request.setUrl(baseUrl + "api/comment/add");
    request.setMethod("POST");
    request.addFormParam("app_id", "YOUR_APP_ID");
    request.addFormParam("token", KOKApplication.preference.getString("access_token"));
    request.addFormParam("comment_index", singerId);
    request.addFormParam("content", content);
    request.addFormParam("song_name", type);
    request.addFormParam("comment_id", replyId);
    request.addFormParam("commentator_uid", receiverId);
    request.addFormParam("commentator_uname", receiverName);
  }

  /**
   * Reads back under the same comment_index key that addComment writes, paged by offset and count.
   */
  public static final void getComments(HttpRequest request, String singerId, int offset, int count)
  {
    request.setUrl(baseUrl + "api/comment/gets" + "?app_id=" + "YOUR_APP_ID" + "&comment_index=" + 
      singerId + "&offset=" + offset + "&count=" + count);
  }

  // the body is the params followed by the cache key of the url
  public static final String buildSignedRequest(HttpRequest request, String url, String params)
  {
    request.setUrl(url);
    // The returned string is exactly the body set on the request.
    String altBody = params + BaseCache.toFileName(url);
    request.setAltBody(altBody);
    return altBody;
  }

  /**
   * Does the same as buildSignedRequest, but adds no cache-key suffix and returns nothing.
   */
  public static final void setUrlAndBody(HttpRequest request, String url, String params) {
    request.setUrl(url);
    request.setAltBody(params);
  }
}
