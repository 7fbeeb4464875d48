/*
 * Pairs a singer and a song parsed from one entry, together with the entry's ss_type value.
 */
package unnamed;

import com.garreno.ntc.parser.SingerData;
import com.garreno.ntc.parser.SongData;

public class SongSingerInfo
{
    public SingerData singer;
    public SongData song;
    public int ssType;
}
