package nlk.dtservice.utils;

import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;

import nlk.base.MIMEType;

/**
 * This class contains utilities to be used by the DTService and other
 * classes and modules of the DTService.
 */
public class Utils{

   /** MIME type for Collab DT */
   public static final MIMEType DT_MIMETYPE =
      new MIMEType("x-cdt","x-mbx");

   /** Utils.NEW_MSG_RES_GRP_NAME */
   public  static final String NEW_MSG_RES_GRP_NAME = "new message discussion thread";

   /** MIME type for new message DT */
   public static final MIMEType NEW_MSG_DT_MIMETYPE =
      new  MIMEType("x-ndt","x-mbx");
   /** Anonymous */
   public static final String ANONYMOUS = "anonymous";
   /** New line character */
   public  static final char ENDLN = '\n';
   /** '=' */
   public  static final char EQUALS = '=';
   /** '"' */
   public static final char QUOTE = '"';
   /** ':' */
   public static final char COLON = ':';
   /** '\\' */
   public static final char SLASH = '\\';

   /** ':' STRING*/
   public static final String COLON_STR = ":";

   /** EmptyString */
   public static final String EMPTY_STRING = "";

   /**
    * Public and mutable, and true by default. debug() prints only while it is true. escapeString
    * prints whatever its value is.
    */
   public static boolean DEBUG = true;

   /**
    * @return String perteneciente al tokenizer
    * @exception IllegalArgumentException if there are not more elements
    */
   public static String getToken(StringTokenizer tokens){

     // When the tokenizer is exhausted this throws IllegalArgumentException with no message, not
     // the NoSuchElementException that nextToken would throw.
     if(tokens.hasMoreElements()){
        return tokens.nextToken();
     }
     throw  new IllegalArgumentException();
   }

   /**
    * Escape COLON_CHAR and SLASH_CHAR
    */
   public static String escapeString(String src){

     // A null input gives an empty string here, while escapeHTMLSafeString returns null for null.
     if(src == null){
       return "";
     }


     char[] chrs = src.toCharArray();
     boolean changedString = false;

     StringBuffer sb = new StringBuffer();

     // The input and the result go to standard output on every call, independent of DEBUG.
     System.out.println("Escaping string =\"" + src + "\"");
     for (int i = 0; i < chrs.length; i++) {

         // A backslash goes before each colon or backslash, so a:b\c becomes a\:b\\c.
         if( (chrs[i] == SLASH) || (chrs[i] == COLON) ){
           sb.append('\\');
           changedString = true;
         }

         sb.append(chrs[i]);
     }
     // If nothing needed escaping, the same String reference is returned.
     if(changedString){
        src = sb.toString();
     }
     System.out.println("String scaped =\"" + src + "\"");
     return src;
   }

   private static final Random _rnd = new Random();

   public static char getRandomChar(){
     // nextInt(128) gives 0 to 127, so the result is always 7-bit ASCII and may be a control
     // character.
     return (char)_rnd.nextInt(128);
   }
   
   
   
   /**
    * Replace HTML ESPECIAL CHARACTERS <,>
    */
   public static String escapeHTMLSafeString(String src){

     if(src == null){
       return src;
     }


     char[] chrs = src.toCharArray();
     boolean changedString = false;

     StringBuffer sb = new StringBuffer();

	 // startidx is the first character not yet copied. The text between special characters is
	 // copied in bulk, so a<b>c becomes a&lt;b&gt;c.
	 int startidx = 0;
     for (int i = 0; i < chrs.length; i++) {

         if( chrs[i] == '<' ){
           
           changedString = true;
           sb.append(chrs, startidx, i-startidx);
           sb.append("&lt;");
           startidx = i+1;
         } else if( chrs[i] == '>' )
         {
           changedString = true;
           sb.append(chrs, startidx, i-startidx);
           sb.append("&gt;");
           startidx = i+1;
           
         }
     }
     if(changedString) {
     	// Copies the tail after the last < or >. This is skipped when that character was the last
     	// one in the input.
     	if ( startidx < chrs.length )
     	{
     		sb.append(chrs, startidx, chrs.length - startidx );
     	}
        src = sb.toString();
     }
     return src;
   }


   /** 
    *  Prints a debug message
    */
   public static void debug(String className, String method, String msg){

      if( DEBUG ){
       System.out.println("\t//=== " + new Date(System.currentTimeMillis()) + " ===");
       System.out.println("\t// " + className + "::" + method);
       System.out.println("\t// " + msg);
       System.out.println("\t//=== ");
      }
   }


}
