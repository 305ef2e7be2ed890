/*
 * Converts between HTML and Android Spanned text; htmlToSpanned delegates to Html.fromHtml.
 * spannedToHtml walks the text in nested passes: first paragraph-style runs, then quote-span runs,
 * each wrapped in <p>. Inside those it splits on newlines into blocks, then into character-style
 * runs whose spans become opening and closing tags around escaped text. Newline runs become <br>
 * or paragraph breaks, and a single enclosing <p> is stripped at the end.
 */
package de.mirorix.util;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import de.mirorix.fragments.TourPlanningDetailsFragment;

public class HtmlConverter {

	public static Spanned htmlToSpanned(String html) {
		// Logs the input under the TourPlanningDetailsFragment tag, as spannedToHtml does with its
		// output.
		DebugLog.debug(TourPlanningDetailsFragment.class, "|" + html + "|");
		return Html.fromHtml(html);
	}

	public static String spannedToHtml(Spanned text) {
		StringBuilder out = new StringBuilder();
		withinParagraph(out, text);


		String ret = out.toString().trim();
		// strip the surrounding paragraph if it is the only one
		if (ret.startsWith("<p>") && ret.endsWith("</p>") && ret.lastIndexOf("<p>") == 0) {
			ret = ret.substring(3, ret.length() - 4);
		}
		DebugLog.debug(TourPlanningDetailsFragment.class, "|" + ret + "|");
		return ret;
	}

	private static void withinParagraph(StringBuilder out, Spanned text) {
		int next;
		int end = text.length();
		for (int i = 0; i < text.length(); i = next) {
			// nextSpanTransition returns end when no further ParagraphStyle boundary exists, so
			// the loop always advances and stops at the end.
			next = text.nextSpanTransition(i, end, ParagraphStyle.class);

			withinStyle(out, text, i, next);
		}

	}

	private static void withinStyle(StringBuilder out, Spanned text, int start, int end) {
		int next;
		for (int i = start; i < end; i = next) {
			// Every QuoteSpan boundary starts a new chunk, and withinBlockquote wraps each chunk
			// in its own paragraph; no quote markup is written.
			next = text.nextSpanTransition(i, end, QuoteSpan.class);
			withinBlockquote(out, text, i, next);
		}
	}

	private static void withinBlockquote(StringBuilder out, Spanned text, int start, int end) {
		out.append("<p>");

		int next;
		for (int i = start; i < end; i = next) {
			// indexOf yields -1 when no newline remains, so the block then runs to the end.
			next = TextUtils.indexOf(text, '\n', i, end);
			if (next < 0) {
				next = end;
			}

			// count the line breaks following this block
			int followingLines = 0;
			while (next < end && text.charAt(next) == '\n') {
				followingLines++;
				next++;
			}

			// For "ab\n\ncd", the first block is "ab" with 2 following lines, and the second is
			// "cd" with 0 following lines and last set to true. Together they give
			// "<p>ab</p>\n<p>cd</p>".
			withinBlock(out, text, i, next - followingLines, followingLines, next == end);
		}

		out.append("</p>");
	}

	private static void withinBlock(StringBuilder out, Spanned text, int start, int end, int followingLines, boolean last) {
		int next;
		for (int i = start; i < end; i = next) {
			next = text.nextSpanTransition(i, end, CharacterStyle.class);
			// All character spans over the run are opened here in array order and closed below in
			// reverse order, which keeps the tags nested.
			CharacterStyle[] style = text.getSpans(i, next, CharacterStyle.class);

			for (int j = 0; j < style.length; j++) {
				if (style[j] instanceof StyleSpan) {
					int s = ((StyleSpan) style[j]).getStyle();

					if ((s & Typeface.BOLD) != 0) {
						out.append("<strong>");
					}
					if ((s & Typeface.ITALIC) != 0) {
						out.append("<i>");
					}
				}
				if (style[j] instanceof TypefaceSpan) {
					String s = ((TypefaceSpan) style[j]).getFamily();

					if (s.equals("monospace")) {
						out.append("<tt>");
					}
				}
				if (style[j] instanceof SuperscriptSpan) {
					out.append("<sup>");
				}
				if (style[j] instanceof SubscriptSpan) {
					out.append("<sub>");
				}
				if (style[j] instanceof UnderlineSpan) {
				}
				if (style[j] instanceof StrikethroughSpan) {
					out.append("<strike>");
				}
				if (style[j] instanceof URLSpan) {
					out.append("<a href=\"");
					out.append(((URLSpan) style[j]).getURL());
					out.append("\">");
				}
				if (style[j] instanceof ImageSpan) {
					out.append("<img src=\"");
					out.append(((ImageSpan) style[j]).getSource());
					out.append("\">");

					// Don't output the dummy character underlying the image.
					i = next;
				}
				if (style[j] instanceof AbsoluteSizeSpan) {
					out.append("<font size =\"");
					// The size is divided by 6 with integer division, so 24 gives "4".
					out.append(((AbsoluteSizeSpan) style[j]).getSize() / 6);
					out.append("\">");
				}
				if (style[j] instanceof ForegroundColorSpan) {
					out.append("<font color =\"#");
					String color = Integer.toHexString(((ForegroundColorSpan) style[j]).getForegroundColor() + 0x01000000);
					// Left-pads the hex digits with zeros to at least six characters.
					while (color.length() < 6) {
						color = "0" + color;
					}
					out.append(color);
					out.append("\">");
				}
			}

			// Only the run's own text is escaped; the tag text appended above is not.
			withinHtml(out, text, i, next);
			for (int j = style.length - 1; j >= 0; j--) {
				if (style[j] instanceof ForegroundColorSpan) {
					out.append("</font>");
				}
				if (style[j] instanceof AbsoluteSizeSpan) {
					out.append("</font>");
				}
				if (style[j] instanceof URLSpan) {
					out.append("</a>");
				}
				if (style[j] instanceof StrikethroughSpan) {
					out.append("</strike>");
				}
				if (style[j] instanceof UnderlineSpan) {
				}
				if (style[j] instanceof SubscriptSpan) {
					out.append("</sub>");
				}
				if (style[j] instanceof SuperscriptSpan) {
					out.append("</sup>");
				}
				if (style[j] instanceof TypefaceSpan) {
					String s = ((TypefaceSpan) style[j]).getFamily();

					if (s.equals("monospace")) {
						out.append("</tt>");
					}
				}
				if (style[j] instanceof StyleSpan) {
					int s = ((StyleSpan) style[j]).getStyle();

					if ((s & Typeface.BOLD) != 0) {
						out.append("</strong>");
					}
					if ((s & Typeface.ITALIC) != 0) {
						out.append("</i>");
					}
				}
			}
		}

		String nextTag;
		if (last) {
			nextTag = "";
		} else {
			nextTag = "</p>\n<p>";
		}

		// One newline becomes <br>, and two close the paragraph and open a new one. More than two
		// add n−2 <br> before the paragraph break, so 4 newlines give "<br><br></p>\n<p>". Zero
		// newlines occur only on the last block, where nothing is appended.
		if (followingLines == 1) {
			out.append("<br>\n");
		} else if (followingLines == 2) {
			out.append(nextTag);
		} else {
			for (int i = 2; i < followingLines; i++) {
				out.append("<br>");
			}
			out.append(nextTag);
		}

	}

	/**
	 * Escapes one run for HTML. The three markup characters become entities, characters outside
	 * printable ASCII become decimal references, and runs of spaces keep their width.
	 */
	private static void withinHtml(StringBuilder out, CharSequence text, int start, int end) {
		for (int i = start; i < end; i++) {
			char c = text.charAt(i);

			if (c == '<') {
				out.append("&lt;");
			} else if (c == '>') {
				out.append("&gt;");
			} else if (c == '&') {
				out.append("&amp;");
			} else if (c >= 0xD800 && c <= 0xDFFF) {
				// A high surrogate followed by a low one becomes a single reference: 0xD83D 0xDE00
				// gives 0x1F600, written "&#128512;". A surrogate that does not form such a pair
				// produces no output.
				if (c < 0xDC00 && i + 1 < end) {
					char d = text.charAt(i + 1);
					if (d >= 0xDC00 && d <= 0xDFFF) {
						i++;
						int codepoint = 0x010000 | (int) c - 0xD800 << 10 | (int) d - 0xDC00;
						out.append("&#").append(codepoint).append(";");
					}
				}
			} else if (c > 0x7E || c < ' ') {
				// For example, 'ü' (252) becomes "&#252;" and a tab becomes "&#9;".
				out.append("&#").append((int) c).append(";");
			} else if (c == ' ') {
				// A run of n spaces becomes n−1 &nbsp; followed by one plain space, so the width
				// survives HTML whitespace collapsing.
				while (i + 1 < end && text.charAt(i + 1) == ' ') {
					out.append("&nbsp;");
					i++;
				}

				out.append(' ');
			} else {
				out.append(c);
			}
		}
	}
}
