/*
 * Holds one parsed message. Which fields are set depends on the type, as filled in by
 * MessageParser. isRead starts at 0.
 */
package unnamed;

import com.garreno.ntc.parser.ImageData;

public class MessageData
{
    public String messageId;
    public int type;
    public long createTime;
    public String content;
    public String sourceUserId;
    public String name;
    public ImageData picture;
    public String songName;
    public String commentIndex;
    public String contestId;
    public String starUserId;
    public String albumId;
    public int isRead;
    
    public MessageData() {
        this.isRead = 0;
    }
}
