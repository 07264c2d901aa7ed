package s.f.util;

import com.lowagie.text.html.HtmlEncoder;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Utils {
	
	/**
	 * Format codes for getDateFormatter.
	 */
	public static final int DDMMYYYY             = 0;
	public static final int YYYYMMDD             = 1;
	public static final int MMDDYYYY             = 2;
	public static final int SPANISH              = 3;
	public static final int ENGLISH              = 4;
	public static final int SPANISH_DOW          = 5;
	public static final int ENGLISH_DOW          = 6;
	public static final int SPANISH_SHORTCUT     = 7;
	public static final int ENGLISH_SHORTCUT     = 8;
	public static final int SPANISH_DOW_SHORTCUT = 9;
	public static final int ENGLISH_DOW_SHORTCUT = 10;
	public static final int ANIVERSARIO_DDMM     = 11;
	public static final int ANIVERSARIO_SPANISH  = 12;
	public static final int ANIVERSARIO_SPANISH_SHORTCUT = 13;
	
	/**
	 * Index 0 is Enero, the same base as Calendar.MONTH.
	 */
	public static String[] MESES = {"Enero",     "Febrero", "Marzo",       "Abril",    "Mayo",   "Junio",
                                    "Julio",     "Agosto",  "Septiembre",  "Octubre",  "Noviembre",  "Diciembre"};
  
	/**
	 * Names carry HTML entities, so they are meant for HTML output. Index 0 is Domingo.
	 */
	public static String[] DIAS ={"Domingo",   "Lunes",   "Martes",    "Mi&eacute;rcoles",   "Jueves",  "Viernes",
                                  "S&aacute;bado"};
    
	public static String[] NUMBERDIAS ={"Primer", "Segundo", "Tercer", "Cuarto", "&Uacute;ltimo"};

	
	public static boolean isRFCValid(String RFC){
		        
        // Accepts 3 or 4 letters or '&', then six digits, then three letters or digits, for 12 or
        // 13 characters in total. The input is uppercased first, and null fails.
        return cleanString(RFC).toUpperCase().matches("^[A-Z&][A-Z&]([A-Z&]|[A-Z&][A-Z&])[0-9][0-9][0-9][0-9][0-9][0-9][A-Z0-9][A-Z0-9][A-Z0-9]$");		
		
	}//isRFCValid
	
	public static boolean isParameterValid(String value, int min_length){		
		// Null counts as length 0. No trimming is done, so blank text passes.
		return cleanString(value).length() >= min_length;		
	}
	
	public static boolean isParameterValid(String value){		
		return isParameterValid(value, 1);		
	}
	
	/**
	 * @return Objeto SimpleDateFormat de tipo MMMMM, dd, yyyy en espaniol
	 */
	public static SimpleDateFormat getFormatter(){
		return new SimpleDateFormat("MMMMM, dd, yyyy", new Locale("es", "MX"));		
	}
	
	//Regresa una cadena vacia si no hay parametro y si lo hay regresa el String recibido
	public static String cleanString(String str){
		return str != null ? str : "";
	}
	
	//Redirige a la URL agregando un parametro ;s= distinto en cada llamada para evitar el cache
	public static void sendRedirect(HttpServletResponse response, String URL) throws IOException{
		String[] parts = URL.split("\\?");
		StringBuffer buffer = new StringBuffer();
				
		buffer.append(parts[0]);		
		// The ;s= path parameter goes before the query, so "a.jsp?x=1" becomes
		// "a.jsp;s=<hash>?x=1". A "?" is appended even when the URL has no query.
		buffer.append(";s=" + getMD5Hash(Calendar.getInstance().toString()) + "?");
				
		// Pieces after the first "?" are joined again with "?", so any later "?" in the query text
		// is kept.
		for(int i=1 ; i < parts.length ; i++){
			 buffer.append(parts[i]);
			 if(i+1 < parts.length) buffer.append("?");
		}//for		
		response.sendRedirect(response.encodeRedirectURL(buffer.toString()));		
	}//sendRedirect
	
	//Redirige a goTo pasando la accion de la URL en el parametro url junto con sus parametros
	public static void sendRedirect(HttpServletResponse response, String goTo, String URL) throws IOException{
		
		// URL must contain text after a "?", otherwise the second nextToken throws
		// NoSuchElementException. Only the first two tokens are used.
		StringTokenizer st = new StringTokenizer(URL,"?");
		String action = st.nextToken();
		String params = st.nextToken();
										 
		// Example: goTo "login.jsp" and URL "edit.do?id=5" give "login.jsp?url=edit.do&id=5".
		response.sendRedirect(response.encodeRedirectURL(goTo + "?url=" + action + "&" + params));		
	}//sendRedirect
	
	public static boolean isEmailValid(String address){	
		// Only lowercase letters are accepted, since the input is not lowercased, and null fails.
		// matches() requires the whole string to fit.
		return cleanString(address).matches("[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?");
	}//isEmailValid
	


	public static String getMD5Hash(String str) {		
		try{

			MessageDigest md = MessageDigest.getInstance("MD5");//MD5
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// on another JVM. Any exception, including a null str, ends in null.
			md.update(str.getBytes());
			byte[] digest = md.digest();
			return asHex(digest);

		} catch (Exception e) {
			return null;
		}//catch
	}//getMD5Hash
	
	private static String asHex(byte[] hash)
	{
		StringBuffer buf = new StringBuffer(hash.length * 2);
		for (int i = 0; i < hash.length; i++) {
			// The mask turns the signed byte into 0..255. Values below 0x10 get a leading zero so
			// every byte yields exactly two characters: 0x0A gives "0A" and -1 gives "FF".
			if (((int) hash[i] & 0xff) < 0x10) {
				buf.append("0");
			}//if
			buf.append(Long.toString((int) hash[i] & 0xff, 16));
		}//for
		return buf.toString().toUpperCase();		
	}//asHex
	
	
	public static String stringChanger(String cadena, String espacio, String guionBajo){
		StringBuffer buffer = new StringBuffer();
		StringTokenizer st = null;
		
		if(cadena == null) return null;
		
		// espacio is a set of delimiter characters. Runs of them collapse and leading or trailing
		// ones vanish, so "a  b c" with " " and "_" gives "a_b_c".
		st = new StringTokenizer(cadena, espacio);
		
		while(st.hasMoreElements()){
			// One token left means this is the last one, so no separator follows it.
			if(st.countTokens() == 1){
				buffer.append(st.nextToken());
			}else{
				buffer.append(st.nextToken()+guionBajo);	
			}//else
		}//while
		
		return buffer.toString();
	}//stringChanger
	
	//Escapa '\' y '$' para usar el texto como reemplazo literal en expresiones regulares
	public static String quoteReplacement(String text) {
        // Backslash and '$' are special in a regex replacement string, so "a$b" becomes "a\$b".
        // Text without them is returned as is.
        if ((text.indexOf('\\') == -1) && (text.indexOf('$') == -1))
          return text;
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<text.length(); i++) {
          char c = text.charAt(i);
          if (c == '\\') {
            sb.append('\\');
            sb.append('\\');
          } else if (c == '$') {
            sb.append('\\');
            sb.append('$');
          } else {
            sb.append(c);
          }
        }
        return sb.toString();
      }
    
    
    /**
     * A new SimpleDateFormat is built on every call, since instances must not be shared between
     * threads without synchronization.
     */
    public static SimpleDateFormat getDateFormatter(int formato,String separador, boolean _time, boolean am_pm) {
            
        SimpleDateFormat sdf=null;
        // English formats ignore separador, the ANIVERSARIO formats ignore the time flags, and
        // ANIVERSARIO_DDMM also ignores separador. am_pm only matters when _time is true.
        switch (formato) {
            case DDMMYYYY:
                // separador is wrapped in single quotes so it prints as literal text; it must not
                // contain a single quote itself.
                sdf = new SimpleDateFormat("dd'"+separador+"'MM'"+separador+"'yyyy"+((_time)? " "+(am_pm? "hh:mm:ss a" : "HH:mm:ss") : ""), new Locale("es"));break;
            case YYYYMMDD:
                sdf = new SimpleDateFormat("yyyy'"+separador+"'MM'"+separador+"'dd"+((_time)? " "+(am_pm? "hh:mm:ss a" : "HH:mm:ss") : ""), new Locale("es"));break;
            case MMDDYYYY:
                sdf = new SimpleDateFormat("MM'"+separador+"'dd'"+separador+"'yyyy"+((_time)? " "+(am_pm? "hh:mm:ss a" : "HH:mm:ss") : ""), new Locale("es"));break;
            case SPANISH:
                sdf = new SimpleDateFormat("dd'"+separador+"'MMMMM'"+separador+"'yyyy"+((_time)? " "+(am_pm? "hh:mm:ss a" : "HH:mm:ss") : ""), new Locale("es"));break;            
            case ENGLISH:
                sdf = new SimpleDateFormat("MMMMM dd, yyyy"+((_time)? " "+(am_pm? "hh:mm:ss a" : "HH:mm:ss") : ""), new Locale("en"));break;
            case SPANISH_DOW:
                sdf = new SimpleDateFormat("EEE dd'"+separador+"'MMMMM'"+separador+"'yyyy"+((_time)? " "+(am_pm? "hh:mm:ss a" : "HH:mm:ss") : ""), new Locale("es"));break;
            case ENGLISH_DOW:
                sdf = new SimpleDateFormat("EEE MMMMM dd, yyyy"+((_time)? " "+(am_pm? "hh:mm:ss a" : "HH:mm:ss") : ""), new Locale("en"));break;
            case SPANISH_SHORTCUT:
                sdf = new SimpleDateFormat("dd'"+separador+"'MMM'"+separador+"'yyyy"+((_time)? " "+(am_pm? "hh:mm:ss a" : "HH:mm:ss") : ""), new Locale("es"));break;            
            case ENGLISH_SHORTCUT:
                sdf = new SimpleDateFormat("MMM dd, yyyy"+((_time)? " "+(am_pm? "hh:mm:ss a" : "HH:mm:ss") : ""), new Locale("en"));break;
            case SPANISH_DOW_SHORTCUT:
                sdf = new SimpleDateFormat("EEE dd'"+separador+"'MMM'"+separador+"'yyyy"+((_time)? " "+(am_pm? "hh:mm:ss a" : "HH:mm:ss") : ""), new Locale("es"));break;
            case ENGLISH_DOW_SHORTCUT:
                sdf = new SimpleDateFormat("EEE MMM dd, yyyy"+((_time)? " "+(am_pm? "hh:mm:ss a" : "HH:mm:ss") : ""), new Locale("en"));break;
            case ANIVERSARIO_DDMM:
                sdf = new SimpleDateFormat("dd/MM", new Locale("es"));break;
            case ANIVERSARIO_SPANISH:
                sdf = new SimpleDateFormat("dd'"+separador+"'MMMMM", new Locale("es"));break;
            case ANIVERSARIO_SPANISH_SHORTCUT:
            	sdf = new SimpleDateFormat("dd'"+separador+"'MMM", new Locale("es"));break;
            default:
                // Any formato outside 0..13 falls back here and ignores separador and both flags.
                sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", new Locale("es"));break;
        }
        return sdf;
    }
    
    public static String formaFecha(Date date,int formato, String separador, boolean _time, boolean am_pm) {            
        if(date==null)
		return "";   
        return getDateFormatter(formato, separador, _time, am_pm).format(date);
    }
    
    public static String formaFecha(Date date){
    	return formaFecha(date,DDMMYYYY,"/",false,false);
    }
    
    public static String formaFecha(Date date,int formato){
    	return formaFecha(date,formato,"/",false,false);
    }
    
    public static String formaFecha(Date date,int formato, String separador){
    	return formaFecha(date,formato,separador,false,false);
    }
    
    public static String formaFecha(Date date,int formato, boolean _time, boolean am_pm){
    	return formaFecha(date,formato,"/",_time,am_pm);
    }

	/**
	 * Este Metodo se encarga de insertar un double y regresar un string 
	 * formateado en pesos mexicanos.
	 * Utilizar cuando se mande un $ al principio.
	 * @param n
	 * @return String
	 */
	public static String formatCurrency(double n) {
		Locale l = new Locale("es","MX");
		NumberFormat ret = NumberFormat.getCurrencyInstance(l);
	    return ret.format(n);
	}//formatCurrency
	
	/**
	 * Este Metodo se encarga de insertar un Double y regresar un string 
	 * formateado en pesos mexicanos.
	 * Utilizar cuando se mande un $ al principio.
	 * @param n
	 * @return String
	 */
	public static String formatCurrency(Double n) {
		// n must not be null.
		return formatCurrency(n.doubleValue());
	}//formatCurrency
	
	/**
	 * Este Metodo se encarga de insertar un Double y regresar un string 
	 * formateado en pesos mexicanos.
	 * Utilizar cuando no se mande el $ al principio.
	 * @param n
	 * @return String
	 */
	public static String formatNumber(Double n) {
		if (n == null) 
			return "";
		
		DecimalFormat formatter = new DecimalFormat("############0.00",new DecimalFormatSymbols(new Locale("es", "MX")));
		return formatter.format(n);
	}//formatNumber
	
	/**
	 * Este Metodo se encarga de insertar un double y regresar un string 
	 * formateado en pesos mexicanos.
	 * @param n
	 * @return String
	 */
	public static String formatearNumero(double n) {
		return formatearNumero(new Double(n));
	}//formatearNumero
	
	/**
	 * Este Metodo se encarga de insertar un double y regresar un string 
	 * formateado en pesos mexicanos.
	 * @param n
	 * @return String
	 */
	public static String formatearNumero(Double n) {
		DecimalFormat formatter = new DecimalFormat("###,###,###,###,###,###,##0.00", new DecimalFormatSymbols(new Locale("es", "MX")));
		// A null n is rounded as 0 and prints "0.00".
		return formatter.format(redondearNumero(n,2));
	}//formatearNumero
	
	/**
	 * Este Metodo se encarga de insertar un numero especificar
	 * el numero de decimales y regresar un string 
	 * formateado en pesos mexicanos.
	 * @param num
	 * @param precision
	 * @return String
	 */
	public static String formatearNumero(Object num, int precision) {
		String p = "";
		
		if(precision > 0){
			p = ".";
			
			for(int j=0; j<precision; j++){
				p += "0";
			}//for
			
		}//if
		
		// A precision of 0 or less gives no decimal part, and precision 3 gives "#,##0.000". num
		// must be a Number, or format throws IllegalArgumentException.
		DecimalFormat formatter = new DecimalFormat("#,##0" + p, new DecimalFormatSymbols(new Locale("es", "MX")));
		return formatter.format(num);
	}//String formatearNumero(Object num, int precision)
	
	public static DecimalFormat getFormater(int precision){
		
		String p = "";
		
		if(precision > 0){
			p = ".";
			
			for(int j=0; j<precision; j++){
				p += "0";
			}//for
			
		}//if
		
		return  new DecimalFormat("#,##0" + p, new DecimalFormatSymbols(new Locale("es", "MX")));
		
	}
	
	public static BigDecimal redondearNumero(Double num,int scale) {
		if (num == null)
			num = new Double(0.0);
		BigDecimal n = new BigDecimal(num.doubleValue());
		// new BigDecimal(double) keeps the exact binary value, so rounding works on that value.
		// For example, 2.675 is stored just below 2.675 and becomes 2.67, not 2.68.
		n=n.setScale(scale,BigDecimal.ROUND_HALF_EVEN);		
		return n;
	}
        
        public static String formatTimestamp(Date date){
            // Uses the JVM default time zone, and no zone offset is written.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            return sdf.format(date);            
        }
        
        public static String formatTimestamp(Date date,String separador){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'"+separador+"'HH:mm:ss");
            return sdf.format(date);            
        }
        
	/**
	 * Este metodo se encarga de formatear BigDecimals a moneda mexicana.
	 * @param BigDecimal num que contiene el numero a formatear.
	 * @return String
	 */
	public static String formatCurrency(BigDecimal num){
		return formatCurrency(num,2,BigDecimal.ROUND_HALF_EVEN);
	}//formatCurrency
	
	public static String formatCurrency(BigDecimal num, MathContext m){
		Locale inLocale = new Locale("es","MX");
        NumberFormat formatter = DecimalFormat.getCurrencyInstance(inLocale);
        return formatter.format(num.setScale(m.getPrecision(),m.getRoundingMode()));
	}

    /**
     * Este metodo se encarga de formatear BigDecimals a moneda mexicana.
     * @param BigDecimal //BigDecimal num que contiene el numero a redondear.
     * @param int scale
     * @param int roundingMode (BigDecimal.ROUND_HALF_UP,BigDecimal.ROUND_DOWN,BigDecimal.ROUND_UP)
     * @return String
     */
	public static String formatCurrency(BigDecimal num, int scale, int roundingMode){
		Locale inLocale = new Locale("es","MX");
        NumberFormat formatter = DecimalFormat.getCurrencyInstance(inLocale);
        // The es_MX currency formatter shows the currency's own two decimals, so a scale above 2
        // is rounded a second time, half-even, when formatting.
        return formatter.format(num.setScale(scale,roundingMode));
	}//formatCurrency
	/**
	 * Este metodo se encarga de formatear BigDecimals a cadena con dos decimales.
	 * @param BigDecimal num que contiene el numero a formatear.
	 * @return String
	 */	
	public static String formatNumber(BigDecimal num){
		return formatNumber(num,2,BigDecimal.ROUND_HALF_EVEN);
	}//formatNumber
	
	public static String formatNumber(BigDecimal num,MathContext m){
		if (num == null)
			return "";
		
		DecimalFormat formatter = new DecimalFormat("#,##0.00",new DecimalFormatSymbols(new Locale("es", "MX")));
		return formatter.format(num.setScale(m.getPrecision(),m.getRoundingMode()));
	}

    /**
     * Este metodo se encarga de formatear BigDecimals a cadena con dos decimales.
     * @param BigDecimal num que contiene el numero a redondear.
     * @param int scale
     * @param int roundingMode (BigDecimal.ROUND_HALF_UP,BigDecimal.ROUND_DOWN,BigDecimal.ROUND_UP)
     * @return String
     */
	public static String formatNumber(BigDecimal num, int scale, int roundingMode){
		if (num == null)
			return "";

		DecimalFormat formatter = new DecimalFormat("#,##0.00",new DecimalFormatSymbols(new Locale("es", "MX")));
		// The pattern always prints exactly two decimals. Scale 0 still shows ".00", and 1.2345
		// with scale 3 and ROUND_HALF_UP becomes 1.235, then prints as 1.24.
		return formatter.format(num.setScale(scale,roundingMode));
	}
	
	public static boolean borrarDirectorio(String dir){
		String sep=File.separator;
		File file=new File(dir);
		
		if(file.exists()){
			try{
				String names[]=file.list();
				// Children go first because File.delete removes a directory only when it is empty.
				// Their results are ignored, so a leftover child makes the final delete return
				// false.
				for (int i=0; i<names.length;i++)
					borrarArchivo(dir + sep + names[i]);
				
				if (!file.delete())
					return false;
				else
					return true;
			}catch(NullPointerException e){
				return false;
			}
		}else
			return false;
	}//borrarDirectorio
	
	public static void borrarArchivo(String dir){
		try{
			File file=new File (dir);
			
			// Subdirectories recurse through borrarDirectorio, and failures are not reported.
			if (!file.isDirectory())
				file.delete();	
			else
				borrarDirectorio(dir);
		}catch(NullPointerException e){
			
		}
	}//borrarArchivo
	
	
	public static String encodeHTML(String text){		
		return HtmlEncoder.encode(text);		
	}
	
	public static void setNoCacheHeaders(HttpServletResponse response){
		// An Expires date in the past marks the response as already stale.
		response.setHeader("Expires", "Sat, 6 May 1995 12:00:00 GMT");
		response.setHeader("Cache-Control","no-store, no-cache, must-revalidate");
		// addHeader keeps the Cache-Control value set above, so both values are sent.
		response.addHeader("Cache-Control", "post-check=0, pre-check=0");

		// HTTP/1.0
		response.setHeader("Pragma", "no-cache");
	}
	
	public static void setRequestEncoding(HttpServletRequest request, String encoding){		
		try {
			// This only takes effect if called before any request parameter or the body is read.
			// An unsupported encoding is printed, not thrown.
			request.setCharacterEncoding(encoding);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		
}
