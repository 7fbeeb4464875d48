package unnamed;

/**
 * One comment row. CommentParser fills it from a reply; CommentDialog builds one locally for a
 * comment just posted, with timeDescription in place of createTime.
 */
public class Comment {
	public String commentId;
	public String userId;
	public String userName;
	public String headImage;
	public String content;
	public long createTime;
	public String timeDescription;
	public int gender;
	public String replyUserId;
	public String replyUserName;
	public long replyCount;
}
