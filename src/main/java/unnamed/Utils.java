package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Utils 
{
    private static boolean toggle;
    private static long lastToggleTime;
    
    public static Font normalFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static Random random = new Random();
    
    // sine values scaled by 1000, indexed by degree
    static final char[] sinTable = {
    	0, 17, 35, 52, 70, 87, 105, 122, 139, 156,
    	174, 191, 208, 225, 242, 259, 276, 292, 309, 326,
    	342, 358, 375, 391, 407, 423, 438, 454, 469, 485,
    	500, 515, 530, 545, 559, 574, 588, 602, 616, 629,
    	643, 656, 669, 682, 695, 707, 719, 731, 743, 755,
    	766, 777, 788, 799, 809, 819, 829, 839, 848, 857,
    	866, 875, 883, 891, 899, 906, 914, 921, 927, 934,
    	940, 946, 951, 956, 961, 966, 970, 974, 978, 982,
    	985, 988, 990, 993, 995, 996, 998, 999, 999, 1000,
    	1000
    };
    
    // signs of the x and y offsets for each quadrant
    static final byte[][] quadrantFactors = {
    	{1, -1}, {-1, -1}, {-1, 1}, {1, 1}
    };

    static
    {
    	Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    	Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }
	 
    private Utils() {}

    public final static String getPlatform()
    {
        String platform = System.getProperty("microedition.platform");
        if(platform == null || platform.trim().compareTo("") == 0) platform = System.getProperty("device.name");
        if(platform == null || platform.length() == 0 ) platform = "UNTRUSTED/1.0";
        return platform;
    }
    
    public final static boolean blink(int millis, long now)
    {
        if(lastToggleTime <= now)
        {
            lastToggleTime = now + millis;
            toggle = !toggle;
        }
        return toggle;
    }
    
    /**
     * Wrap function to format a string based on the location of the delimiter
     * In some cases this formatting involves cutting a word at a space or a period
     * to make the string formatting work correctly.
     * Render the string in the specified font and wrap it by the specified widget width
     * 
     *   
     * @param 	textToBeRendered - the string to be formatted
     * @param 	textRenderedWidgetWidth - the size/width of the widget
     * @param	strRenderedFont - the font used to measure the text
     * @return 	formated string for the widget to be displayed
     */
    public final static String[] wrapText(String textToBeRendered, int textRenderedWidgetWidth, Font strRenderedFont) 
    {
    	//delimiter on which the text is split into parts
    	final String strDELIMITER = "<BR>"; 
    	
    	String strFormatedString;
    	String strChar;
    	char chrFormatChar;
    	int intPixelsUsed;
    	int intStrPos;
    	
    	//first determine if any line needs to be truncated based on delimiters
    	Vector vctTextToBeFormatted = new Vector();
    	boolean blnMoreTextExists = true;
    	
    	while (blnMoreTextExists == true) 
    	{
    		strChar ="";
    		
    		int intFindDelimiter = textToBeRendered.indexOf(strDELIMITER);
    		
    		if (intFindDelimiter > -1) 
    		{
    			if (intFindDelimiter == 0)
    			{
        			//ignore the delimiter 
        			vctTextToBeFormatted.addElement(" ");
    			}
    			else
    			{
    				//keep the text before the delimiter
    				vctTextToBeFormatted.addElement(textToBeRendered.substring(0,intFindDelimiter));
    				
    			}
    			textToBeRendered = textToBeRendered.substring(intFindDelimiter + strDELIMITER.length());
    		}
    		else 
    		{
    			vctTextToBeFormatted.addElement(textToBeRendered);
    			blnMoreTextExists = false;
    		}
    	}
    	
    	//finally format the string to fit the rendered width
    	Vector vctFormatedString = new Vector();
    	StringBuffer bufStringParts = new StringBuffer();   //string buffer to hold the string chars being formated
    	final int intPartsLength = vctTextToBeFormatted.size();
    	for (int intPartsPos = 0; intPartsPos < intPartsLength; ++intPartsPos) 
    	{
    		//intPartsPos refers to each split "word" from the delimited string
    		final String strPartOfTextToBeRendered = ((String) vctTextToBeFormatted.elementAt(intPartsPos));
    		
    		//Determine if the string is less than the width/size of the widget
    		if (strRenderedFont.stringWidth(strPartOfTextToBeRendered)<=textRenderedWidgetWidth) 
    		{
    			vctFormatedString.addElement(strPartOfTextToBeRendered);
    		} 
    		else 
    		{
    			//the string is greater than the widget's width
    			final int intRenderedTextLen = strPartOfTextToBeRendered.length();
    			intStrPos=0;
    			intPixelsUsed=0;
    			
    			while (intStrPos<intRenderedTextLen) 
    			{
    				strChar = strPartOfTextToBeRendered.substring(intStrPos, intStrPos + 1);
    				intPixelsUsed = intPixelsUsed + strRenderedFont.stringWidth(strChar);
    				
    				if (intPixelsUsed<textRenderedWidgetWidth) 
    				{
     					bufStringParts.append(strChar);
     					
    					intStrPos++;
    				} 
    				else 
    				{
    					strFormatedString = bufStringParts.toString();
    					//first try to break the line at a space
    					chrFormatChar = ' ';
    					
    					//make sure there is something to delimit on
    					if (strFormatedString.lastIndexOf(chrFormatChar)>-1
    						&& strFormatedString.lastIndexOf(chrFormatChar) != 0 
    						&& strFormatedString.lastIndexOf(chrFormatChar) != strFormatedString.length()-1 ) 
    					{
    						int intAdjustStrPos = strFormatedString.lastIndexOf(chrFormatChar);
    						intStrPos = intStrPos - (strFormatedString.length()-intAdjustStrPos);
    						strFormatedString = strFormatedString.substring(0,intAdjustStrPos);
    					} 
    					else 
    					{
    						chrFormatChar = '.';
    						
    						if (strFormatedString.lastIndexOf(chrFormatChar)>-1
    							&& strFormatedString.lastIndexOf(chrFormatChar) != 0 
    							&& strFormatedString.lastIndexOf(chrFormatChar) != strFormatedString.length()-1 ) 
    						{
    							int intAdjustStrPos = strFormatedString.lastIndexOf(chrFormatChar)+1;
    							intStrPos = intStrPos - (strFormatedString.length()-intAdjustStrPos);
    							strFormatedString = strFormatedString.substring(0,intAdjustStrPos);
    						}
    					} 
        				//save the string formatted for return
        				vctFormatedString.addElement(strFormatedString);
        				
        				//clear the bufStringParts for the next string
        				bufStringParts.delete(0, bufStringParts.length());
        				intPixelsUsed=0;
    				}
    			}
    			
    			//save the remaining string to vector
    			if (bufStringParts.length()>0) 
    			{
    				strFormatedString = bufStringParts.toString();
    				vctFormatedString.addElement(strFormatedString);
    			}
                
    			//clear the bufStringParts for the next string
    			bufStringParts.delete(0, bufStringParts.length());
    		}
    	}
    	
    	final String strArrayReturnString[] = new String[vctFormatedString.size()];
    	
    	intStrPos = vctFormatedString.size();
    	while (--intStrPos >= 0) 
    	{
    		strArrayReturnString[intStrPos] = ((String) vctFormatedString.elementAt(intStrPos)).trim();
    	}
    	
    	return strArrayReturnString;
    }
    
    public final static void drawOutlinedString(Graphics g, Font font, String str, int strxpos, int strypos, int strcolor, int outlinecolor, int anchor)
    {
		g.setFont( font );
	
		g.setColor( outlinecolor );
	
		g.drawString( str, strxpos - 1, strypos - 1, anchor);
		g.drawString( str, strxpos - 0, strypos - 1, anchor);
		g.drawString( str, strxpos + 1, strypos - 1, anchor);
		g.drawString( str, strxpos - 1, strypos - 0, anchor);
		g.drawString( str, strxpos + 1, strypos - 0, anchor);
		g.drawString( str, strxpos - 1, strypos + 1, anchor);
		g.drawString( str, strxpos - 0, strypos + 1, anchor);
		g.drawString( str, strxpos + 1, strypos + 1, anchor);
	
		g.setColor( strcolor );
		g.drawString( str, strxpos, strypos, anchor);
    }

    public static int randomInt(int mod)
    {
    	return Math.abs(random.nextInt() % mod);
    }
    
	public final static void rotatePoint(int[] ret, int[] origin, int angle, int x, int y)
	{
		final int a = angle / 90;

		angle %= 90;
		if (a == 1 || a == 3) 
		{
			angle = 90 - angle;
		}

		ret[0] = origin[0] + (((sinTable[90 - angle] * x) + (1000 / 2)) / 1000) * quadrantFactors[a][0];
		ret[1] = origin[1] + (((sinTable[angle] * y) + (1000 / 2)) / 1000) * quadrantFactors[a][1];
	}
	
	public final static String removeChar(final String s, char c) 
	{
		StringBuffer buf = new StringBuffer(s);
		int i = 0;
		int length = buf.length();
		
		while (i < length) 
		{
			if (buf.charAt(i) == c) 
			{
				buf.deleteCharAt(i);
				length--;
			} 
			else 
			{
				i++;
			}
		}
		
		return buf.toString(); 
	}

	/**
	 * Expands the size of an existing arrray by the specified count
	 * 
	 * @param oExpand the existing array
	 * @param nCount the number of elements to add to the array
	 * @return the newly sized array
	 */
	public static final String[] extendArray(final String[] oExpand, final int nCount)
	{
		String[] oExpanded = new String[oExpand.length + nCount];
		System.arraycopy(oExpand, 0, oExpanded, 0, oExpand.length);
		return oExpanded;
	}
	
}
