/*
 * Reads a UTF-8 lyric script in 1024-char chunks and builds a LyricDocument from its
 * karaoke.TimeOffset setting and each karaoke.add(...) call. Unconsumed text stays in a growing
 * buffer, so a statement split across chunks is completed after a later read. Each call becomes a
 * LyricNode linked to the one before it and carrying per-word strings and integer offsets.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LyricParser extends DataParser {

	protected LyricDocument parseLyrics(String path) throws IOException {
		InputStream inputStream = new FileInputStream(path);
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream,
				"utf-8");
		BufferedReader reader = new BufferedReader(inputStreamReader);

		LyricDocument doc = null;
		try {

			doc = new LyricDocument();

			StringBuffer str = new StringBuffer(1024);
			char[] buf = new char[1024];
			int len = 0;
			int preIndex = 0;

			boolean isFoundOffset = false;
			int offset = 0;

			List xcoords = new ArrayList();

			// alternates 0/1 for consecutive lines of the file
			int lineCount = 0;

			while ((len = reader.read(buf)) != -1) {
				str.append(String.valueOf(buf, 0, len));
				buf = new char[1024];

				// E.g. "karaoke.TimeOffset = -500;" yields " = -500", sign -1 and offset -500,
				// which is added to the times of calls parsed afterwards (earlier ones use 0);
				// without the ";" yet, the search repeats after the next read.
				if (!isFoundOffset) {
					preIndex = str.indexOf("karaoke.TimeOffset");
					if (preIndex >= 0)
					{
						preIndex += "karaoke.TimeOffset".length();
						int nextIndex = str.indexOf(";", preIndex);
					
						if (nextIndex > preIndex)
						{
							String offsetStr = str.substring(preIndex, nextIndex);
							
							int signedValue = 1;
							if (-1 != offsetStr.indexOf("-"))
							{
								signedValue = -1;
							}
	
							offsetStr = offsetStr.replace(':', ' ').replace('=', ' ').replace('+', ' ').replace('-', ' ').trim();
							
							offset = signedValue * Integer.parseInt(offsetStr);
							
							isFoundOffset = true;
						}
					}
				}
				preIndex = str.indexOf("karaoke.add(");
				
				xcoords.clear();
				
				while (preIndex >= 0) {

					preIndex += "karaoke.add(".length();

					int nextIndex = str.indexOf(");", preIndex);

					if (nextIndex > preIndex) {
						String content = str.substring(preIndex, nextIndex);
						// Removing the consumed text lets the next indexOf find the following
						// call.
						str.delete(0, nextIndex);

						// protect escaped quotes while splitting
						content = content.replace("''", "&rrkok&");
						LyricNode node = new LyricNode(doc);
						// For content 'a','b','[xy]z','10,20' this gives fields a, b and [xy]z,
						// and splitting the fourth on quotes and commas adds "", 10 and 20; fields
						// after the fourth are ignored.
						String[] tmp = content.split("',");
						
						List<String> tmp1 = new ArrayList<String>();
						
						for(int i = 0; i < tmp.length; i++)
						{
							if (i==0 || 1==i || 2==i)
							{
								int index = tmp[i].indexOf("'");
								tmp1.add(tmp[i].substring(index+1, tmp[i].length()));
							}
							if (3==i)
							{
								String[] aa = tmp[i].split("'|,");
								for(String temp : aa)
								tmp1.add(temp);
							}
						}
						
						String[] tmp2 = new String[tmp1.size()];
						for(int i = 0; i < tmp2.length; i++)
						{
							tmp2[i] = tmp1.get(i);
						}
						
						
						
						// Blank entries are skipped before each field; the first non-blank becomes
						// end and the next becomes level, each as parseTime plus offset.
						int i = 0;
						while(tmp2[i].equals("") || tmp2[i].equals(" "))i++;
						node.end = parseTime(tmp2[i]) + offset;

						i++;
						while(tmp2[i].equals("") || tmp2[i].equals(" "))i++;
						node.level = parseTime(tmp2[i]) + offset;
						
						i++;
						while(tmp2[i].equals("") || tmp2[i].equals(" "))i++;
						
						node.text = "";
						// Text up to a first ")" at index above 0 becomes tag, and the rest
						// becomes label.
						if (tmp2[i].indexOf(")") > 0) {
							node.tag = tmp2[i].substring(0,
									tmp2[i].indexOf(")") + 1);
							tmp2[i] = tmp2[i].substring(
									tmp2[i].indexOf(")") + 1, tmp2[i].length());
						}

						node.label = tmp2[i];

						int length = tmp2.length;
						xcoords.clear();
						for (i++; i < length; i++) {
							if (!tmp2[i].equals("") && !tmp2[i].equals(" "))
							{
								xcoords.add(Integer.parseInt(tmp2[i]));
							}
						}

						String src = node.label;

						char[] c = src.toCharArray(); // 总字符

						i = 0;
						StringBuilder strb = new StringBuilder();
						StringBuilder strb1 = new StringBuilder();
						node.offsets = new int[xcoords.size()];
						String[] array = new String[xcoords.size()];
						// Each offset claims one unit of the label: a [..] group without brackets,
						// or one character with any spaces before it kept only in text. Label
						// "[xy]z" with offsets 10, 20 gives words "xy", "z" and text "xyz"; if the
						// label runs out first, the later words stay null.
						for(int i1 = 0; i1 < xcoords.size() && i < c.length; i1++)
						{
							strb1.setLength(0);
							if ("[".equals("" + c[i]))
							{								
								while (++i < c.length && !"]".equals("" + c[i]))
								{
									strb.append(c[i]);
									strb1.append(c[i]);
								}
							}
							else if (" ".equals("" + c[i]) || "".equals("" + c[i]))
							{
								int k = i+1;
								strb.append(c[i]);
								while(k < c.length && " ".equals("" + c[k]))
								{
									strb.append(c[k++]);
								}
								if (k < c.length)
								{
									strb.append(c[k]);
									strb1.append(c[k]);									
								}
								i = k;
							}
							else
							{
								strb.append(c[i]);
								strb1.append(c[i]);
							}
							i++;

							array[i1] = strb1.toString().replace("&rrkok&", "'");
							node.offsets[i1] = (Integer) xcoords.get(i1);
						}

						node.words = array;
						node.text = strb.toString().replace("&rrkok&", "'");

						node.start = lineCount;

						// The previously added line becomes parent, and its next points at this
						// node.
						if (doc.getLines().size() - 1 >= 0) {
							node.parent = (LyricNode) doc.getLines().get(
									doc.getLines().size() - 1);
							node.parent.next = node;
						}

						lineCount = (lineCount + 1) % 2;

						doc.addLine(node);

						preIndex = str.indexOf("karaoke.add(");
					}
					else
					{
						break;
					}
				}
			}

			reader.close();

		} catch (Exception e) {

			// Any failure, including a malformed call that runs the index past the token array,
			// discards the partial document and returns null.
			e.printStackTrace();
			reader.close();
			return null;
		}

		return doc;
	}

	@Override
	protected Object doParser(Object obj) throws IOException {
		return parseLyrics((String) obj);
	}

}
