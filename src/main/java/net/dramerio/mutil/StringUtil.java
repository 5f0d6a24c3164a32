package net.dramerio.mutil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *     This class contains utility methods for common
 *     operations on Strings found in several applications.
 *   There are many other string utils found out there,
 *   this class allows some interesting features like
 *    lenient match of strings (using ? as wildcard),
 *     expandString etc.
 */

public final class StringUtil {

	/**
	 * Line separator of the platform this JVM runs on.
	 */
	public static final String NEW_LINE =
		System.getProperty("line.separator");
		
	public final static String replaceSystemProperties(String source) {
		
		if (source == null)
			return null;
		
		StringReplacer sr = new StringReplacer() {
			
			public Object getProperty(String key) {
				// Each key is looked up as a JVM system property, so "${user.home}/x" expands to
				// the home directory path.
				return System.getProperty(key);
			}
		};
		
		return sr.replace(source);
		
	}
	
	public final static String replaceProperties(final String source,
			final Map<String,Object> properties) {
		
		if (source == null)
			return null;
		
		StringReplacer sr = new StringReplacer() {
			
			public Object getProperty(String key) {
				return properties.get(key);
			}
		};
		
		return sr.replace(source);
		
	}
	
	public static String replaceProperties(final String source, final String[] keys,
			final Object[] values) {
		
		if (source == null)
			return null;
		
		StringReplacer sr = new StringReplacer() {
			
			public Object getProperty(String key) {
				
				int index = findIndexInArray(key,keys);
				// values must have an entry at every index where keys can match.
				if (index!=-1) return values[index];
				return null;
				
			}
		};
		
		return sr.replace(source);
		
	}
	
	/**
	 * Returns the first position whose element equals key. Null elements in keys never match, and
	 * a null key gives -1.
	 */
	public static int findIndexInArray(String key, String[] keys) {
		
		if (key==null) return -1;
		
		for (int i=0;i<keys.length;i++) {
			
			if (key==null && keys[i]==null) {
				return i;
			}
			
			if (key.equals(keys[i]))
				return i;
		}
		
		return -1;
		
	}
	
	private static abstract class StringReplacer {
		
		public abstract Object getProperty(String key);
				
		/**
		 * Copies the source, swapping each ${key} for getProperty(key).toString(). A key with no
		 * value is left as written, so "a${x}b" gives "a1b" when x maps to 1 and stays "a${x}b"
		 * when x is unmapped.
		 */
		public String replace(String source) {
			
	        StringBuffer result = new StringBuffer("");
	        Matcher m = replacerPattern.matcher(source);
	        
	        int index = 0;
	        
	        while (m.find()) {
	        	
	        	int start = m.start();
	        	int end = m.end();
	        	// Drops the two-character "${" prefix and the closing brace to get the bare key.
	        	String key = source.substring(start+2, end-1);
	        	
	        	Object value = getProperty(key);
	        	
	        	if (value!=null) {
	        		result.append(source.substring(index,start));
	        		result.append(value.toString());
	        	} else {
	        		result.append(source.substring(index,end));
	        	}
	        	
	        	// Text between matches is copied from index, so index must move past every match,
	        	// whether or not it was replaced.
	        	index = end; 	            
	        }
	        
        	if (index<source.length()) {
        		result.append(source.substring(index));
        	}            
	        
	        return result.toString();
			
		}
					
	}
	/**
	 * The group is reluctant, so a key ends at the first closing brace: "${a}${b}" yields the keys
	 * "a" and "b", not one key spanning both.
	 */
	private static Pattern replacerPattern = Pattern.compile("\\${1}\\{{1}(.*?)\\}{1}");
	
	/**
	 *  This method returns the last part of a string that
	 *  delimited by a single string. The operation is
	 *  similar to splitting "/" and returning the last part
	 *  of a string.
	 *  @param s The string that you need to parse.
	 *  @param separator The string that is used to delimit the
	 *    string.
	 */
	public final static String getLastPart(String s, String separator) {
		
		if (s==null || separator==null)
			return null;
		
		int index = s.lastIndexOf(separator);
		if (index!=-1) {
			return s.substring(index+separator.length());
		}
		
		return s;
	}
	
	/**
	 *  This method returns the part of a string that follows
	 *  the first occurrence of the separator, or the string
	 *  itself if the separator is not found.
	 *  @param s The string that you need to parse.
	 *  @param separator The string that is used to delimit the
	 *    string.
	 */
	public final static String truncateFirstPart(String s, String separator) {
	
		if (s==null || separator==null)
			return null;
		
		int index = s.indexOf(separator);
		if (index!=-1) {
			return s.substring(index+separator.length());
		}
		
		return s;
	}
	
	/**
	 *  This method returns the first part of a string that
	 *  delimited by a single string. The operation is
	 *  similar to splitting "/" and returning the first part
	 *  of a string.
	 *  @param s The string that you need to parse.
	 *  @param separator The string that is used to delimit the
	 *    string.
	 */

	public final static String getFirstPart(String s, String separator) {
		
		// A null s or separator gives s back, where getLastPart gives null.
		if (s==null || separator==null)
			return s;
		
		int index = s.indexOf(separator);
		if (index!=-1) {
			return s.substring(0,index);
		}
		
		return s;
	}
	
	/**
	 *  This method returns the second part of a string that
	 *  delimited by a single string. The operation is
	 *  similar to splitting "/" and returning the second part
	 *  of a string.
	 *  @param s The string that you need to parse.
	 *  @param separator The string that is used to delimit the
	 *    string.
	 */

	public final static String getSecondPart(String s, String separator) {
		
		if (s==null || separator==null)
			return s;
		
		int index = s.indexOf(separator);
		if (index!=-1) {
			return getFirstPart(s.substring(index+separator.length()),separator);
		}
		
		return s;
	}	
	
	/**  
	 *  Deletes the last part of a string, starting at the
	 *  last occurrence of the separator.
	 */
	public final static String deleteLastPart(String s, String separator) {
		
		if (s==null || separator==null)
			return null;
		
		int index = s.lastIndexOf(separator);
		if (index!=-1) {
			return s.substring(0,index);
		}
		
		return s;
	}
	
    /**  
     *  This is in order to delete from 
     *  the beggining to including the first separator
     */
    public final static String deleteFirstPart(String s, String separator) {
        
        if (s==null || separator==null)
            return null;
                
        int index = s.indexOf(separator);
        if (index!=-1) {
            return s.substring(index+separator.length());
        }
        
        // Unlike the other part methods, this returns null, not s, when the separator is absent.
        return null;
    }
	
	/*
	 * try to get a specific occurence of a string
	 */
	public final static int getOcurrence(String s, String subString, int number, boolean reverse) {
		
		if (reverse)
			return getOcurrence(s,subString,s.length(),number,1,reverse);
		
			return getOcurrence(s,subString,0,number,1,reverse);
	}
	
	/**
	 * round counts the occurrences found so far. A forward search resumes one past the last hit,
	 * so matches may overlap: "aaa" with "aa" gives 0 for number 1 and 1 for number 2. A reverse
	 * search looks only before startIndex.
	 */
	private final static int getOcurrence(String s, String subString, int startIndex, int number, int round, boolean reverse) {
		
		int index =0;
		
		if (number==0)
			return reverse?s.length():0;
		
		if (reverse) {
			index = s.substring(0,startIndex).lastIndexOf(subString);
		} else {
			index = s.indexOf(subString, startIndex);
		}
		
		if (number==round)
			return (index==-1)?-1:index;
		
		if (index==-1)
			return -1;
		
		round++;
		
		return getOcurrence(s,subString,reverse?index:index+1,number,round,reverse);
		
	}	

	public final static void replaceString(StringBuffer org, final String key,
			final String replkey) {
		
		// The buffer is emptied and refilled rather than replaced, so callers holding org see the
		// result.
		String s = replaceString(org.toString(),key,replkey);
		
		org.delete(0, org.length());
		org.append(s);
		
	}
	
	/**
	* Replaces all instances of key with replkey in org.
	* @param org  The string to modify.
	* @param key    The old string to replace.
	* @param replkey    The new string to replace by.
	*/

	public final static String replaceString(String org, final String key,
			final String replkey) {

		StringBuffer res = null;

		int base = 0;
		int len = key.length();
		int idx;
		
		// Matches are found left to right and do not overlap: "aaa" with key "aa" and replkey "b"
		// gives "ba". When key never occurs, the same org instance comes back and no buffer is
		// allocated.
		do {

			idx = org.indexOf(key, base);

			if (idx != -1) {

				if (res == null) {
					res = new StringBuffer(org.length() + 128);
				}

				res.append(org.substring(base, idx));
				res.append(replkey);
				base = idx + len;
				
			} else {
				if (res == null) {
					return org;
				}
			}

		} while (idx != -1);

		res.append(org.substring(base));

		return res.toString();
	}

	/**
	 * Eliminates every occurrence of char "key"
	 */

	public final static String elliminateChar(String org, char key) {
		return replaceString(org, "" + key, "");
	}

	public final static List toList(String[] attr) {
		List l = new ArrayList();
		for (int i = 0; i < attr.length; i++) {
			l.add(attr[i]);
		}

		return l;
	}	
	
	
	/**
	 * Splits a string, optionally enclosed in brackets, into tokens.
	 * @param str the string to parse
	 * @param separator the string used as separator
	 * @return List a Vector of the tokens in the string, or null if there are none
	 */	
	public final static List<String> toList(String str, String separator) {

		// Returns null, not an empty list, when there are no tokens. Each character of separator
		// is a delimiter and empty tokens are dropped, so "[a,,b]" with "," gives [a, b].
		List<String> vres = null;
		String tmp0 = ltrim(str, "[");
		String tmp = rtrim(tmp0, "]");
		StringTokenizer st = new StringTokenizer(tmp, separator);

		if (st.countTokens() > 0) {
			vres = new Vector<String>();

			while (st.hasMoreTokens()) {
				vres.add(st.nextToken());
			}

		}

		return vres;
	}

	/**
	 * This method simply splits a string in pieces 
	 * @param str the string to parse
	 * @param distance the length of each piece
	 * @return List an ArrayList of the pieces of the string
	 */	
	
	public final static List<String> toList(String str, int distance) {

		List<String> vres = new ArrayList();
		String tmp0 = ltrim(str, "[");
		String tmp = rtrim(tmp0, "]");
		
		// Pieces are cut from str as given: "abcde" with distance 2 gives "ab", "cd", "e", and an
		// empty str gives one empty piece.
		int index0 = 0;
		int index1 = distance;
		int length = str.length();
		
		while (index1<length) {
			vres.add(str.substring(index0,index1));
			index0+=distance;
			index1+=distance;
		}
		
		// Adds the final piece, which is shorter than distance when the length is not a multiple
		// of it.
		if (index1!=index0) {
			vres.add(str.substring(index0,str.length()));
		}

		return vres;
	}

	/**
	 * Joins the elements of the list into a string, using the separator
	 */
	public final static String fromList(List<?> list, String separator) {
		// Null or empty input gives null, not an empty string.
		if (list == null || list.size() == 0)
			return null;

		Object[] ss = list.toArray(new Object[] {});
		return joinArray(ss, separator);

	}
	
	public final static String fromArray(Object[] list, String separator) {
		if (list == null || list.length == 0)
			return null;

		String[] ss = new String[list.length];
		for (int i=0;i<list.length;i++)
			ss[i] = list[i].toString();
		
		return joinArray(ss, separator);

	}
	
	public final static String fromArray(int[] list, String separator) {
		if (list == null || list.length == 0)
			return null;

		String[] ss = new String[list.length];
		for (int i=0;i<list.length;i++)
			ss[i] = ""+list[i];
		
		return joinArray(ss, separator);

	}	

	/**
	 * Joins the elements of the set into a string, using the separator
	 */
	public static String fromSet(Set<String> set, String separator) {
		// Element order follows the set's iteration order.
		String[] ss = set.toArray(new String[] {});
		return joinArray(ss, separator);

	}

	/**
	 * Joins the elements of the collection into a string, using the separator
	 */
	public static String fromCollection(Collection<Object> set, String separator) {
		// toArray into a String[] needs every element to be a String. Any other element type makes
		// it throw ArrayStoreException.
		String[] ss = set.toArray(new String[] {});
		return joinArray(ss, separator);

	}

	/*这是删除目标字符串中左部的空格*/
	public final static String ltrim(String in_str) {
		return ltrim(in_str, " ");
		
	}

	/**
	 * Strips every leading character that occurs anywhere in in_chr. A string made only of such
	 * characters becomes empty.
	 */
	public final static String ltrim(String in_str, String in_chr) {
		int i = 0;
		for (i = 0; i < in_str.length(); i++) {
			if (in_chr.indexOf(in_str.charAt(i)) == -1)
				break;
		}

		return in_str.substring(i);
	}

	public final static String rtrim(String in_str) {
		return rtrim(in_str, " ");
	}

	/*这是删除目标字符串中右部的空格*/
	public final static String rtrim(String in_str, String in_chr) {
		// in_chr is compared as a whole against each single trailing character, while ltrim treats
		// it as a set of characters. "ab]]" with "]" gives "ab".
		int j = 0;
		for (j = in_str.length(); j > 0; j--) {
			if (!in_str.substring(j - 1, j).equals(in_chr)) {
				break;
			}
		}
		return in_str.substring(0, j);
	}

	/*这是删除目标字符串中两部的空格*/
	public final static String btrim(String in_str) {
		return btrim(in_str, " ");
	}

	/*这是删除目标字符串中左右部的空格*/
	public final static String btrim(String in_str, String in_chr) {
		String chr = in_chr;
		return ltrim(rtrim(in_str, chr), chr);
	}

	/**
	 *  This method has the same behavior of java.lang.String.replace(a, b),
	 *  except that it returns the same string when the char is not found.
	 *
	 *  See also: java.lang.String._replace(char, char)_
	 */
	public final static String replaceChar(final String q, final char in,
			final char out) {
		// first, try to find a quick answer... return same string
		// if not found.

		int idx = q.indexOf(in);

		// Returns the same instance when in is absent.
		if (idx == -1)
			return q; // The input char is not found, nothing to substitute.

		// The in char was found in the input string.
		// so, we go and really do the substitution

		return q.replace(in, out);
	}

	/**
	 *  This searches out for each char of _chars_ and
	 *  deletes from the _org_ string .
	 */
	public final static String deleteChars(final String org,
			final String chars) {
		StringBuffer buff = new StringBuffer();
		char ch;
		int i;
		int len = org.length();

		for (i = 0; i < len; i++) {
			ch = org.charAt(i);
			if (chars.indexOf(ch) == -1) {
				buff.append(ch);
			}
		}

		return buff.toString();
	}

	public final static boolean isBlank(final String org) {

		if (org == null) {
			return true;
		}

		String br = org.trim();
		return br.length() == 0;

	}

	/**
	 *  Eliminates repeated occurrence of char che
	 */
	public final static String eraseRepeatedChars(String org, char che) {
		StringBuffer buff = new StringBuffer();
		char ch;
		int i;
		int len = org.length();
		boolean waslast = false;

		for (i = 0; i < len; i++) {
			ch = org.charAt(i);

			// Collapses each run of che to one: "a,,b,,,c" with ',' gives "a,b,c".
			if (ch == che) {
				if (!waslast) {
					buff.append(ch);
				}
				waslast = true;
			} else {
				buff.append(ch);
				waslast = false;
			}
		}

		return buff.toString();

	}

	/**
	 * Strip quotes off the beginning and the end of a string 
	 */
	public final static String stripQuotes(String s) {
		if (s == null)
			return s;

		int i = s.length();

		if (i < 2) {
			return s;
		}

		// A length of at least 2 is required, so a lone quote is not taken as both the opening and
		// the closing quote.
		if (s.charAt(0) == '\"' && s.charAt(i - 1) == '\"') {
			return s.substring(1, i - 1);
		}

		return s;
	}

	/**
	 * Is the argument free of lower case characters?
	 * 
	 * @param  s  the string to be checked
	 * @return boolean whether the string contains no
	 * lower case characters
	 */
	public final static boolean isAllUpperCase(String s) {
		// Uses the default locale. Characters without case count as upper case, so "A1!" gives
		// true.
		return s.toUpperCase().equals(s);
	}

	/**
	 * Capitalizes a string - does not affect the rest of the string
	 * 
	 * @param  s  the string to be checked
	 * @return String the capitalized string
	 */
	public final static String capitalize(String s) {
		String s2;
		String s1 = null;
		// s must hold at least one character.
		s2 = new Character(s.charAt(0)).toString().toUpperCase();
		if (s.length() > 1) {
			s1 = s2 + s.substring(1);
		} else {
			s1 = s2;
		}
		return s1;
	}

	/**
	 * Return string without package prefix
	 */

	public static String stripPackageName(String aString) {

		int n = aString.lastIndexOf('.');

		if (n == -1)
			return aString;

		return aString.substring(n + 1, aString.length());
	}

	/**
	 * This method creates a string with the
	 * repetition of ch "size" times.
	 * @param size the size of the string
	 * @param ch the character to be repeated.
	 */

	public final static String charString(final int size, final char ch) {

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			sb.append(ch);
		}

		return sb.toString();
	}

	public static final int EXPAND_LEFT = 0;
	public static final int EXPAND_RIGHT = 1;

	public final static String expandString(String str, int tosize, char ch,
			int mode) {

		int num = 0;

		int len = str.length();

		// Strings already at or over tosize come back unchanged and are never truncated. An
		// invalid mode only throws when padding is needed.
		if (len < tosize) {

			num = tosize - len;

			switch (mode) {
			case EXPAND_LEFT:
				return charString(num, ch) + str;
			case EXPAND_RIGHT:
				return str + charString(num, ch);
			default:
				throw new Error("No valid EXPAND MODE");
			}
		}

		return str;

	}

	/**
	 * This create a zero padded version of number,
	 * with the size of "size"
	 * @param number the number
	 * @param size the size of the output string
	 */
	public final static String zeroPadd(long number, int size) {

		// zeroPadd(42, 5) gives "00042".
		String str = "" + number;
		return expandString(str, size, '0', EXPAND_LEFT);

	}

	/**
	 * This create a zero padded version of number,
	 * with the size of "size"
	 * @param number the number
	 * @param size the size of the output string
	 */
	public final static String zeroPadd(int number, int size) {
		return zeroPadd((long) number, size);
	}

	/**
	 * This create a zero padded version of str,
	 * with the size of "size"
	 * @param str the string
	 * @param size the size of the output string
	 */	
	public final static String zeroPadString(String str, int size) {

		return expandString(str, size, '0', EXPAND_LEFT);

	}

	/**
	 * This is just a quick and dirty way of sorting an
	 * array of Strings. This is not supposed to be used
	 * elsewhere but to debug or to get fast results...
	 * @param A The array to be sorted.
	 */
	public final static void sort(String[] A) {

		// Sorts in place by selection: each pass swaps the largest remaining element into
		// lastPlace. Null elements throw.
		for (int lastPlace = A.length - 1; lastPlace > 0; lastPlace--) {

			int maxLoc = 0;

			for (int j = 1; j <= lastPlace; j++) {
				if (A[j].compareTo(A[maxLoc]) > 0) {
					maxLoc = j;
				}
			}

			String temp = A[maxLoc]; // swap A[maxloc] and A[lastPlace]
			A[maxLoc] = A[lastPlace];
			A[lastPlace] = temp;

		}
	}

	/**
	 * Creates and return a string with number characters
	 * ranging from 0 to 9 taken from a string
	 * @param str
	 * @return string with only numeric values
	 */
	public static String removeNotNumbers(String str) {
		// A null str gives an empty string, and only ASCII 0-9 are kept.
		if (str == null) {
			return new String();
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			if ((str.charAt(i) >= '0') && (str.charAt(i) <= '9'))
				sb.append(str.charAt(i));
		}

		return sb.toString();
	}

	private static final boolean isNULL(Object o) {
		if (o == null)
			return true;

		if (o instanceof String) {
			if (((String) o).length() == 0) {
				return true;
			}
			return false;
		}

		if (o instanceof Hashtable) {

			if (((Hashtable) o).size() == 0) {
				return true;
			}

			return false;
		}

		if (o instanceof Vector) {

			if (((Vector) o).size() == 0) {
				return true;
			}

			return false;
		}
		return false;
	}

	/**
	 * Cut a string in all objects to reach a length
	 * This is very dirty but will work well
	 * for most languages where a white space means
	 * a word.
	 * @param str the original string
	 * @param numsize the max length of the text
	 * @return the string with the size
	 */

	public final static String cutStringToLength(String str, int numsize) {
		return cutStringToLength(str, numsize, "...", false);
	}

	public final static String cutStringToLength(String str, int numsize,
			String terminator, boolean nicely) {

		int len = str.length();

		// Only strings strictly shorter than numsize pass unchanged. Otherwise the result is
		// numsize long at most, terminator included: "hello world" with 8 gives "hello...".
		if (len < numsize) {
			return str;
		}

		int candidate = numsize - terminator.length();

		// Backs up to the last space before the cut so that no word is split: "hello world foo"
		// with 12 gives "hello ...". With no space at all, only the terminator is returned.
		if (nicely && candidate > 0) {
			candidate = str.lastIndexOf(' ', candidate - 1);
			if (candidate == -1)
				return terminator;

			candidate++;
		}

		return str.substring(0, candidate) + terminator;

	}

	/**
	 * Find first substring that consists solely of characters
	 * 	from the set; the strSpan() function returns the index
	 *   of the first substring which is not it’s arguments.
	 * 
	 * @param str the input string
	 * @param charSet the string that contains the chars in set
	 * @return the index of the first position out of the set
	 */
	public static int strSpan(String str, String charSet) {
		// given a string, return the number of consecutive chars from
		// the set
		int i = 0;
		// Length of the leading run made only of charSet characters: "  abc" with " " gives 2.
		while (i < str.length() && charSet.indexOf(str.charAt(i)) != -1) {
			i++;
		}

		return i;
	}

	/**
	 * Find the first substring that consists solely of characters
	 * 	other that those from the set;  the strCSpan() function 
	 *  returns the index of the first substring 
	 *   which is not it’s arguments.
	 * 
	 * @param str the input string
	 * @param charSet the string that contains the chars in set
	 * @return the index of the first position out of the set
	 */
	public final static int strCSpan(String str, String charSet) {

		// given a string, return the number of consecutive chars
		// not from the set

		int i = 0;
		// "abc def" with " " gives 3.
		while (i < str.length() && charSet.indexOf(str.charAt(i)) == -1) {
			i++;
		}
		return i;
	}

	/**
	 * Try to do a match between two strings and return
	 * true if the pattern matches the string.
	 * Like in DOS file expressions, accept the question
	 * mark as wild carrier and * as eat away. So, 
	 * "String" matches "Str*". Alternatives are separated by '|'.
	 *  
	 * @param pattern the pattern expression (DOS like)
	 * @param string the string that will be verified
	 * @return true if pattern does matches string 
	 * else false
	 */
	public static final boolean match(String pattern, String string) {
		int p = 0;
		int s;
	
		for (;;) {
			s = 0;
			for (;;) {
				boolean sEnd = (s >= string.length());
				// A '|' ends the current alternative, just as the end of the pattern does.
				boolean pEnd = (p >= pattern.length() || pattern.charAt(p) == '|');
				if (sEnd && pEnd)
					return true;
				if (sEnd || pEnd)
					break;

				if (pattern.charAt(p) == '?') {
					p++;
					s++;
					continue;
				}
				// '*' tries the rest of the pattern against every suffix, longest first. It can
				// therefore swallow anything from all the remaining characters down to none.
				if (pattern.charAt(p) == '*') {
					p++;
					// Only the rest of this alternative follows the '*'.
					int end = pattern.indexOf('|', p);
					String rest = pattern.substring(p, end == -1 ? pattern.length() : end);
					for (int i = string.length(); i >= s; --i)
						if (StringUtil.match(rest, string
								.substring(i)))
							return true; /* not efficient */
					break;
				}
				if (pattern.charAt(p) != string.charAt(s))
					break;
				p++;
				s++;
			}
			// This alternative failed. Matching resumes after the next '|' with the string
			// restarted from its beginning, or gives false when no alternative is left.
			p = pattern.indexOf('|', p);
			if (p == -1)
				return false;
			p++;
		}

	}

	/**
	 * Calulcoate the maximum equivalent prefixed chars n 
	 * of two strings
	 * @param str1 the string 1
	 * @param str2 the string 2
	 * @return the number of equivalent chars i of str1 and str2
	 */
	public final static int sameLength(final String str1, final String str2) {
		int i = 0;
		// Length of the common prefix: "abcd" and "abxy" give 2.
		while (i < str1.length() && i < str2.length()
				&& str1.charAt(i) == str2.charAt(i)) {
			i++;
		}

		return i;
	}

	public final static int charCount(String str, char c) {
		int n = 0;
		int i = 0;

		for (i = 0; i < str.length(); i++) {
			if (str.charAt(i) == c) {
				n++;
			}
		}

		return n;
	}

	/**
	 * This method is similar to string.split(string).
	 * This method is based on StringTokenizer instead of
	 * regular expressions
	 *
	 * @param str the string to be splitted
	 * @returns String[] the array of splitted strings
	 */
	public final static String[] splitStr(String str) {

		// The default delimiters are whitespace characters, and empty tokens are dropped.
		StringTokenizer st = new StringTokenizer(str);
		int n = st.countTokens();
		String[] strs = new String[n];
		for (int i = 0; i < n; i++) {
			strs[i] = st.nextToken();
		}
		return strs;
	}

	/**
	 * This method is similar to string.split(string).
	 * This method is based on StringTokenizer instead of
	 * regular expressions. 
	 *
	 * @param str the string to be splitted
	 * @param token the token used as delimitator
	 * @return String[] the array of splitted strings
	 */
	public final static String[] splitStr(String str, String token) {

		StringTokenizer st = new StringTokenizer(str, token);
		int n = st.countTokens();
		String[] strs = new String[n];
		for (int i = 0; i < n; i++) {
			strs[i] = st.nextToken();
		}

		return strs;
	}

	/**
	 * This method is similar to string.split(string).
	 * This method encapsulates splitStr(String, String)
	 * @param str the string to be splitted
	 * @param token the token used as delimitator
	 * @return List the list of elements (each one is a string)
	 */

	public final static List splitStrToList(String str, String token) {
		return toList(splitStr(str, token));
	}

	public final static String flattenStrarr(final String[] strs) {

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strs.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(strs[i]);
		}
		return sb.toString();
	}

	/**
	 *  this method truncates or pads s to exactly n chars
	 */
	public static String pad(String s, int n) {
		// pad("ab", 4) gives "ab  ", and longer strings are cut to n.
		int l = s.length();
		if (l == n) {
			return s;
		} else if (l > n) {
			return s.substring(0, n);
		} else {
			char[] carr = new char[n];
			s.getChars(0, l, carr, 0);
			while (l < n) {
				carr[l++] = ' ';
			}
			return (new String(carr));
		}
	}

	/**
	 *  count num of given character
	 */
	public static int countCharacter(String str, char ch) {

		int len = str.length();
		int i;
		int count = 0;

		for (i = 0; i < len; i++) {
			if (str.charAt(i) == ch) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Reverse a given string
	 **/
	public static String reverse(String str) {
		StringBuffer sb = new StringBuffer(str);

		sb = sb.reverse();

		return sb.toString();
	}

	/**
	 * This method assuming that you will be storing the string content on the
	 * database escape several char. Currently it uses replaceString to do the
	 * conversion. These chars are ['], ["] and [\].
	 * 
	 * @param astring
	 *            content to be verified
	 * @return the corrispondent escaped string
	 */
	public final static String escapeToDBString(String astring) {

		// can be null

		if (astring == null) {
			return astring;
		}

		if (astring.equals("")) {
			return astring;
		}

		// escape backslashes first, so the escapes added below stay intact
		astring = replaceString(astring, "\\", "\\\\");

		// Single quotes are doubled, so "it's" becomes "it''s". Double quotes get a backslash
		// instead.
		astring = replaceString(astring, "'", "''");

		// escape doubtful quotes
		astring = replaceString(astring, "\"", "\\\"");

		return astring;
	}
	
	/**
	 * The separator goes only between elements, and an empty array gives "". A null element throws
	 * when toString is called on it.
	 */
	public static String joinArray(Object[] str, String sep) {

		StringBuffer sb = new StringBuffer();
		boolean flag = false;

		for (int i = 0; i < str.length; i++) {

			if (flag == false) {
				flag = true;
			} else {

				sb.append(sep);
			}

			if (str[i] instanceof String) {
				sb.append((String) str[i]);
			} else {
				sb.append(str[i].toString());
			}

		}
		return sb.toString();
	}
	
	public static String[] splitIntoArray(String str, String sep) {
		// A null str gives an empty array.
		if (str == null) return new String[0];
		StringTokenizer st = new StringTokenizer(str,sep);
		int elements = st.countTokens();
		String[] split = new String[elements];
		for (int i=0;i<elements;i++)
			split[i] = st.nextToken();
		return split;
	}
	
	public static String generateRandomString(int length) {
		return generateRandomString("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789",length);
	}
	
	public static String generateRandomString(String subset, int length) {
		StringBuffer sb = new StringBuffer();
		for (int i=0;i<length;i++)
			sb.append(generateRandomCharacter(subset));
		return sb.toString();
	}	
	
	public static char generateRandomCharacter(String subset) {
		int len = subset.length();
		// Math.random() is below 1, so the index stays within 0..len-1. An empty subset throws.
		return subset.charAt((int) (len*Math.random()));
	}
	
	public static String cutToLength(String str, int lenc) {
		int len = str.length();
		if (len>lenc) {
			str = str.substring(0,lenc);
		}
		return str;
	}
	
	/**
	 * Nulls sort after every non-null string.
	 */
	public static int compare(String arg0, String arg1) {

		if (arg0==null && arg1 == null) return 0;
		if (arg0==null) return 1;
		if (arg1==null) return -1;
		
		return arg0.compareTo(arg1);
	}
	
	/**
	 * Walks from the end, skipping characters found in toRemove until the first character kept;
	 * every character after that is kept. "path///" with "/" gives "path".
	 */
	public static String removeTrailingCharsFromSet(final String org, String toRemove) {

		StringBuffer sb = new StringBuffer();
		
		String dir = org;
		
		int len = dir.length();
		for (int i=0;i<len;i++) {
			
			char ch = dir.charAt(len-1-i);
			
			if (sb.length()==0 && toRemove.indexOf(ch)!=-1) {	
				continue;
			}
			
			sb.append(ch);
		}
		
		// Characters were collected back to front, so the buffer is reversed once at the end.
		return sb.reverse().toString();
		
	}
	
	/**
	 * The first line read is discarded. The next line supplies the column names, which form the
	 * first list, followed by one list per data line. Fields are split on runs of spaces, so "a  b
	 * c" gives [a, b, c].
	 */
	public static List<List<String>> parseAsColumns(BufferedReader br) throws IOException {
		
		List<List<String>> result = new ArrayList<List<String>>();
		List<String> l = new ArrayList<String>();
		String line = br.readLine();
		
		line = br.readLine();
		if (line == null) {
			return result;
		}
		
		String name = "";
		
		int start = 0;
		int end = 0;
		
		// The search starts at start+1, so a space at position 0 stays inside the first header
		// name. Data lines below search from start and then give an empty first field.
		while ((end=line.indexOf(' ',start+1))!=-1) {		
			l.add(line.substring(start, end));					
			start = findEnd(line,end+1);			
		}
		
		l.add(line.substring(start, line.length()));
		
		result.add(l);
		
		start = 0; end = 0;
			
		while ((line=br.readLine())!=null) {
			
			l = new ArrayList<String>();
			end = 0; start = 0;
			
			while ((end=line.indexOf(' ',start))!=-1) {
				
				l.add(line.substring(start, end));				
				start = findEnd(line,end+1);
				
			}
			
			l.add(line.substring(start, line.length()));
			result.add(l);
		}
		
		return result;
	}
	
	/**
	 * Returns the index of the first non-space at or after fromIndex, or line.length() when only
	 * spaces remain.
	 */
	private static int findEnd(String line, int fromIndex) {
		while (fromIndex<line.length()) {
			char c = line.charAt(fromIndex++);
			if (c!= ' ') {
				fromIndex--;
				break;								
			}			
		}		
		return fromIndex;
	}

	/***
	 * This method use a common technique for cutting out  oversized string
	 * @param s The original string
	 * @param length The number of characters to cut off
	 * @param mode 0 from left, 1 from right
	 * @return the string with appropriate treatment
	 */
	public static String truncate(String s, int length, int mode) {
	// length is the number of characters removed, not kept. "abcdef" with 2 gives "abcd" for mode
	// 1 and "cdef" for any other mode. A string shorter than length is returned whole.
	if (s != null) {
	
	int slength = s.length();
	if (slength >= length) {
	if (1 == mode)
	/***
	* cut length characters off the end
	*/
	return s.substring(0, slength - length);
	return s.substring(length);
	}
	}
	return s;
	}

	/**
	 * If given string starts with subString, remove it and return the rest of 
	 * the string
	 */
	public static String removeIfStartsWith(String string, String subString) {
		if (string != null) {
			if (string.startsWith(subString))
				return string.substring(subString.length());
			else
				return string;
		}

		return null;
	}

	public static boolean containsChar(String s, char c) {
		
		if (ObjectHelper.isVoid(s))
			return false;
	
		char[] arrs = s.toCharArray();
		for (char n : arrs) {
			if (c == n)
				return true;
		}
	
		return false;
	
	}

	public static boolean endsWith(String string, String endString) {
		if(ObjectHelper.isVoid(string) || ObjectHelper.isVoid(endString))
			return false;
		if(string.length() >= endString.length()) {
			int index1 = string.length() - endString.length();
			int index2 = string.length();
			return string.substring(index1, index2).equals(endString);
		}
		
		return false;
	}

	/**
	 * Check if given string key is in given string array
	 */
	public static boolean isInArray(String key, String[] array) {
		if (ObjectHelper.isVoid(key))
			return false;
		
		if (array != null) {
			for (String s : array) {
				if(key.equals(s) )
					return true;
			}
		}
		
		return false;
	}

	/**
	 * 得到字符串中最后一个"."之前的字符串
	 * @param string 输入字符串
	 * @return 去除最后"."和后缀的字符串
	 */
	public static String removeSuffix(String string) {
		if(! ObjectHelper.isVoid(string)) {
			// Cuts at the last dot only: "a.b.txt" gives "a.b".
			int index = string.lastIndexOf('.');
			if(index != -1) {
				return string.substring(0, index);
			} else 
				return string;
		}

		return null;
	}

	/**
	 * 将字符串内容写到指定的输出流
	 * @param content 字符串
	 * @param os 输出流
	 * @throws IOException
	 */
	public static void toOutputStream(String content, OutputStream os) throws IOException {
		// getBytes() uses the platform default charset. The stream is flushed but left open for
		// the caller to close.
		os.write(content.getBytes());
		os.flush();
	}

	/**
	 * 是否以指定的字符前缀开头，忽略大小写
	 * @param string 原始字符串
	 * @param prefix 指定的字符串
	 */
	public static boolean startsWithIgnoreCase(String string, String prefix) {
		if(string == null) return false;
		// Lowercases both strings with the default locale. A null prefix throws.
		return string.toLowerCase().startsWith(prefix.toLowerCase());
	}
	
	public static Set<String> toSet(String str, String separator) {

		// Returns an empty set, never null, and repeated tokens collapse to one.
		Set<String> s = new HashSet();
		List<String> vres = null;
		String tmp0 = ltrim(str, "[");
		String tmp = rtrim(tmp0, "]");
		StringTokenizer st = new StringTokenizer(tmp, separator);

		if (st.countTokens() > 0) {

			while (st.hasMoreTokens()) {
				s.add(st.nextToken());
			}

		}

		return s;
	}
}
