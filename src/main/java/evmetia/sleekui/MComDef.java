/*
 * Defines the numeric codes and small data holders that the sleekui layer shares: error results,
 * component message identifiers, language identifiers and font settings. None of these types holds
 * behaviour beyond RGBA's constructor, and no static state changes at run time. Every constant is
 * a static final int set by a constant expression, so Java copies its value into each class that
 * uses it at compile time. Changing a number here therefore means recompiling those callers as
 * well.
 */
package evmetia.sleekui;

public class MComDef
{
	/**
	 * Error result codes, counted up from BASIC_BASE so that each failure has its own small
	 * positive value and success is zero.
	 */
	public static class MERR {
		public static final int NONE = 0;
		/**
		 * BASIC_BASE works out to 1, so UNKNOWN is 1, INVALID_PARAM is 2 and so on up to
		 * GLOBAL_DATA_NOT_EXIST at 1 + 12 = 13. Renumbering this base moves every code that
		 * depends on it at once.
		 */
		public static final int BASIC_BASE = NONE + 1;
		public static final int UNKNOWN = BASIC_BASE;
		public static final int INVALID_PARAM = BASIC_BASE + 1;
		public static final int UNSUPPORTED = BASIC_BASE + 2;
		public static final int NO_MEMORY = BASIC_BASE + 3;
		public static final int BAD_STATE = BASIC_BASE + 4;
		public static final int USER_CANCEL = BASIC_BASE + 5;
		public static final int EXPIRED = BASIC_BASE + 6;
		public static final int USER_PAUSE = BASIC_BASE + 7;
		public static final int BUFFER_OVERFLOW = BASIC_BASE + 8;
		public static final int BUFFER_UNDERFLOW = BASIC_BASE + 9;
		public static final int NO_DISKSPACE = BASIC_BASE + 10;
		public static final int COMPONENT_NOT_EXIST = BASIC_BASE + 11;
		public static final int GLOBAL_DATA_NOT_EXIST = BASIC_BASE + 12;
		
		/**
		 * MOK has the same value as NONE (0), so either name can test for success. Because they
		 * are equal, one switch cannot list both as case labels; Java rejects duplicate case
		 * constants.
		 */
		public static final int MOK = 0;
	}
	
	/**
	 * Lifecycle and focus message codes start at 0x1000; 0x1002 is not assigned among them.
	 */
	public static final int AMUI_MSG_INIT             = 0x1000;
    public static final int AMUI_MSG_DESTROY          = 0x1001;    
    public static final int AMUI_MSG_SETFOCUS         = 0x1003;    
    public static final int AMUI_MSG_KILLFOCUS        = 0x1004;
   
    
	public static final int AMUI_MSG_CAPTURE        =  0x1005;
    public static final int AMUI_MSG_RELEASECAPTURE =  0x1006;    
    public static final int AMUI_MSG_ACTIVE         =  0x1007;
    /**
     * The codes are scattered rather than sequential: after 0x1008 the next values are 0x1010 and
     * 0x1030. Any range test over them has to allow for those gaps.
     */
    public static final int AMUI_MSG_COMMAND        = (0x1008); //Command request to the component
    public static final int AMUI_MSG_ANIMATION      = (0x1010); //Animation message
    public static final int AMUI_MSG_KEYFRAME       = (0x1030); //Keyframe message
	
	
	
	/**
	 * Key messages sit in the 0x1100 block, 0x100 above the lifecycle block (for example 0x1108
	 * against 0x1008). A check on the high byte alone can therefore tell key codes from the 0x10xx
	 * codes.
	 */
	public static final int AMUI_MSG_KEYDOWN = (0x1108);
	public static final int AMUI_MSG_KEYUP = (0x1109);
	
	//Touch messages
	public static final int AMUI_MSG_TOUCHDOWN =		0x1300;
	/**
	 * The literals are hexadecimal, so after 0x1309 the list jumps to 0x1310 for cancel, leaving
	 * 0x130A to 0x130F unassigned. A bounds check such as code <= 0x1309 would leave cancel out,
	 * while one ending at 0x1310 would also accept the six unused values.
	 */
	public static final int AMUI_MSG_TOUCHMOVE =		0x1301;
	public static final int AMUI_MSG_TOUCHUP =			0x1302;
	public static final int AMUI_MSG_TOUCHSHOWPRESS =	0x1303;
	public static final int AMUI_MSG_TOUCHLONGPRESS =	0x1304;
	public static final int AMUI_MSG_TOUCHDOUBLETAP =	0x1305;
	public static final int AMUI_MSG_TOUCHDOUBLETAPUP =	0x1306;
	public static final int AMUI_MSG_TOUCHSINGLETAPUP =	0x1307;
	public static final int AMUI_MSG_TOUCHFLING =		0x1308;
	public static final int AMUI_MSG_TOUCHSCROLL =		0x1309;
	public static final int AMUI_MSG_TOUCHCANCEL =		0x1310;


    /**
     * Holds four int fields and nothing else. It has no constructor, equals or hashCode, so two
     * instances with the same fields compare equal only by reference.
     */
    public static class GUID
    {
        public int mData1;
        public int mData2;
        public int mData3;
        public int mData4;
    };

    /**
     * Four-int colour holder that is filled once through its constructor. Its fields remain public
     * and can be changed afterwards.
     */
    public static class RGBA
    {
    	/**
    	 * Copies its arguments into the fields of the same names in the order given, without any
    	 * range check. Values outside 0 to 255 are kept as they are.
    	 */
    	public RGBA(int r, int g, int b, int a)
    	{
    		this.r = r;
    		this.g = g;
    		this.b = b;
    		this.a = a;
    	}
    	
    	public int r, g, b, a;
    }    
    
    /**
     * Language identifiers run from 1 to 204, and every one is written as a literal. The value 0,
     * which an unset int field holds, matches no language.
     */
    public static class Language
    {
    	/**
    	 * The numbers follow this list's order, not strict alphabetical order; NYANJA at 35 and
    	 * GREENLANDIC at 92 sit out of sequence. A new entry must take an unused value, such as
    	 * 205, so existing codes do not collide or shift.
    	 */
    	public static final int AMUI_LANGUAGE_ABKHAZIAN = 1;
    	public static final int AMUI_LANGUAGE_AFAR = 2;
    	public static final int AMUI_LANGUAGE_AFRIKAANS = 3;
    	public static final int AMUI_LANGUAGE_AKAN = 4;
    	public static final int AMUI_LANGUAGE_ALBANIAN_B = 5;
    	public static final int AMUI_LANGUAGE_ALBANIAN_T = 6;
    	public static final int AMUI_LANGUAGE_AMHARIC = 7;
    	public static final int AMUI_LANGUAGE_ARABIC = 8;
    	public static final int AMUI_LANGUAGE_ARAGONESE = 9;
    	public static final int AMUI_LANGUAGE_ARMENIAN_B = 10;
    	public static final int AMUI_LANGUAGE_ARMENIAN_T = 11;
    	public static final int AMUI_LANGUAGE_ASSAMESE = 12;
    	public static final int AMUI_LANGUAGE_AVARIC = 13;
    	public static final int AMUI_LANGUAGE_AVESTAN = 14;
    	public static final int AMUI_LANGUAGE_AYMARA = 15;
    	public static final int AMUI_LANGUAGE_AZERBAIJANI = 16;
    	public static final int AMUI_LANGUAGE_BAMBARA = 17;
    	public static final int AMUI_LANGUAGE_BASHKIR = 18;
    	public static final int AMUI_LANGUAGE_BASQUE_B = 19;
    	public static final int AMUI_LANGUAGE_BASQUE_T = 20;
    	public static final int AMUI_LANGUAGE_BELARUSIAN = 21;
    	public static final int AMUI_LANGUAGE_BENGALI = 22;
    	public static final int AMUI_LANGUAGE_BIHARI = 23;
    	public static final int AMUI_LANGUAGE_BISLAMA = 24;
    	public static final int AMUI_LANGUAGE_BOKMAL = 25;
    	public static final int AMUI_LANGUAGE_BOSNIAN = 26;
    	public static final int AMUI_LANGUAGE_BRETON = 27;
    	public static final int AMUI_LANGUAGE_BULGARIAN = 28;
    	public static final int AMUI_LANGUAGE_BURMESE_B = 29;
    	public static final int AMUI_LANGUAGE_BURMESE_T = 30;
    	public static final int AMUI_LANGUAGE_CATALAN = 31;
    	public static final int AMUI_LANGUAGE_CENTRAL_KHMER = 32;
    	public static final int AMUI_LANGUAGE_CHAMORRO = 33;
    	public static final int AMUI_LANGUAGE_CHECHEN = 34;

    	/**
    	 * This entry is placed between CHECHEN and CHINESE_B, so the count stays unbroken from 34
    	 * to 36.
    	 */
    	public static final int AMUI_LANGUAGE_NYANJA = 35;   
    	public static final int AMUI_LANGUAGE_CHINESE_B = 36;
    	public static final int AMUI_LANGUAGE_CHINESE_T = 37;
    	public static final int AMUI_LANGUAGE_CHURCH_SLAVIC = 38;
    	public static final int AMUI_LANGUAGE_CHUVASH = 39;
    	public static final int AMUI_LANGUAGE_CORNISH = 40;
    	public static final int AMUI_LANGUAGE_CORSICAN = 41;
    	public static final int AMUI_LANGUAGE_CREE = 42;
    	public static final int AMUI_LANGUAGE_CROATIAN = 43;
    	public static final int AMUI_LANGUAGE_CZECH_B = 44;
    	public static final int AMUI_LANGUAGE_CZECH_T = 45;
    	public static final int AMUI_LANGUAGE_DANISH = 46;
    	public static final int AMUI_LANGUAGE_DIVEHI = 47;
    	public static final int AMUI_LANGUAGE_DUTCH_B = 48;
    	public static final int AMUI_LANGUAGE_DUTCH_T = 49;
    	public static final int AMUI_LANGUAGE_DZONGKHA = 50;

    	
    	public static final int AMUI_LANGUAGE_ENGLISH = 51;
    	public static final int AMUI_LANGUAGE_ESPERANTO = 52;
    	public static final int AMUI_LANGUAGE_ESTONIAN = 53;
    	public static final int AMUI_LANGUAGE_EWE = 54;
    	public static final int AMUI_LANGUAGE_FAROESE = 55;
    	public static final int AMUI_LANGUAGE_FIJIAN = 56;
    	public static final int AMUI_LANGUAGE_FINNISH = 57;
    	/**
    	 * Here T comes before B (58 and 59), and ROMANIAN does the same at 148 and 149, while most
    	 * pairs put B first. The T code therefore cannot be computed as the B code plus one.
    	 */
    	public static final int AMUI_LANGUAGE_FRENCH_T = 58;
    	public static final int AMUI_LANGUAGE_FRENCH_B = 59;
    	public static final int AMUI_LANGUAGE_FULAH = 60;
    	public static final int AMUI_LANGUAGE_GAELIC = 61;
    	public static final int AMUI_LANGUAGE_GALICIAN = 62;
    	public static final int AMUI_LANGUAGE_GANDA = 63;
    	public static final int AMUI_LANGUAGE_GEORGIAN_B = 64;
    	public static final int AMUI_LANGUAGE_GEORGIAN_T = 65;
    	public static final int AMUI_LANGUAGE_GERMAN_B = 66;
    	public static final int AMUI_LANGUAGE_GERMAN_T = 67;
    	public static final int AMUI_LANGUAGE_GREEK_B = 68;
    	public static final int AMUI_LANGUAGE_GREEK_T = 69;
    	public static final int AMUI_LANGUAGE_GUARANI = 70;
    	public static final int AMUI_LANGUAGE_GUJARATI = 71;
    	public static final int AMUI_LANGUAGE_HAITIAN = 72;
    	public static final int AMUI_LANGUAGE_HAUSA = 73;
    	public static final int AMUI_LANGUAGE_HEBREW = 74;
    	public static final int AMUI_LANGUAGE_HERERO = 75;
    	public static final int AMUI_LANGUAGE_HINDI = 76;
    	public static final int AMUI_LANGUAGE_HIRI_MOTU = 77;
    	public static final int AMUI_LANGUAGE_HUNGARIAN = 78;
    	public static final int AMUI_LANGUAGE_ICELANDIC_B = 79;
    	public static final int AMUI_LANGUAGE_ICELANDIC_T = 80;
    	public static final int AMUI_LANGUAGE_IDO = 81;
    	public static final int AMUI_LANGUAGE_IGBO = 82;
    	public static final int AMUI_LANGUAGE_INDONESIAN = 83;
    	public static final int AMUI_LANGUAGE_INTERLINGUA = 84;
    	public static final int AMUI_LANGUAGE_INTERLINGUE = 85;
    	public static final int AMUI_LANGUAGE_INUKTITUT = 86;
    	public static final int AMUI_LANGUAGE_INUPIAK = 87;
    	public static final int AMUI_LANGUAGE_IRISH = 88;
    	public static final int AMUI_LANGUAGE_ITALIAN = 89;
    	public static final int AMUI_LANGUAGE_JAPANESE = 90;
    	public static final int AMUI_LANGUAGE_JAVANESE = 91;
    	public static final int AMUI_LANGUAGE_GREENLANDIC = 92;
    	public static final int AMUI_LANGUAGE_KANNADA = 93;
    	public static final int AMUI_LANGUAGE_KANURI = 94;
    	public static final int AMUI_LANGUAGE_KASHMIRI = 95;
    	public static final int AMUI_LANGUAGE_KAZAKH = 96;
    	public static final int AMUI_LANGUAGE_KIKUYU = 97;
    	public static final int AMUI_LANGUAGE_KINYARWANDA = 98;
    	public static final int AMUI_LANGUAGE_KIRGHIZ = 99;
    	public static final int AMUI_LANGUAGE_KOMI = 100;
    	public static final int AMUI_LANGUAGE_KONGO = 101;
    	public static final int AMUI_LANGUAGE_KOREAN = 102;
    	public static final int AMUI_LANGUAGE_KUANYAMA = 103;
    	public static final int AMUI_LANGUAGE_KURDISH = 104;
    	public static final int AMUI_LANGUAGE_LAO = 105;
    	public static final int AMUI_LANGUAGE_LATIN = 106;
    	public static final int AMUI_LANGUAGE_LATVIAN = 107;
    	public static final int AMUI_LANGUAGE_LIMBURGAN = 108;
    	public static final int AMUI_LANGUAGE_LINGALA = 109;
    	public static final int AMUI_LANGUAGE_LITHUANIAN = 110;
    	public static final int AMUI_LANGUAGE_LUBA_KATANGA = 111;
    	public static final int AMUI_LANGUAGE_LETZEBURGESCH = 112;
    	public static final int AMUI_LANGUAGE_MACEDONIAN_B = 113;
    	public static final int AMUI_LANGUAGE_MACEDONIAN_T = 114;
    	public static final int AMUI_LANGUAGE_MALAGASY = 115;
    	public static final int AMUI_LANGUAGE_MALAY_B = 116;
    	public static final int AMUI_LANGUAGE_MALAY_T = 117;
    	public static final int AMUI_LANGUAGE_MALAYALAM = 118;
    	public static final int AMUI_LANGUAGE_MALTESE = 119;
    	public static final int AMUI_LANGUAGE_MANX = 120;
    	public static final int AMUI_LANGUAGE_MAORI_B = 121;
    	public static final int AMUI_LANGUAGE_MAORI_T = 122;
    	public static final int AMUI_LANGUAGE_MARATHI = 123;
    	public static final int AMUI_LANGUAGE_MARSHALLESE = 124;
    	public static final int AMUI_LANGUAGE_MONGOLIAN = 125;
    	public static final int AMUI_LANGUAGE_NAURU = 126;
    	public static final int AMUI_LANGUAGE_NAVAJO = 127;
    	public static final int AMUI_LANGUAGE_NDEBELE_B = 128;
    	public static final int AMUI_LANGUAGE_NDEBELE_T = 129;
    	public static final int AMUI_LANGUAGE_NDONGA = 130;
    	public static final int AMUI_LANGUAGE_NEPALI = 131;
    	public static final int AMUI_LANGUAGE_NORTHERN_SAMI = 132;
    	public static final int AMUI_LANGUAGE_NORWEGIAN = 133;
    	public static final int AMUI_LANGUAGE_NORWEGIAN_NYNORSK = 134;
    	public static final int AMUI_LANGUAGE_OCCITAN = 135;
    	public static final int AMUI_LANGUAGE_OJIBWA = 136;
    	public static final int AMUI_LANGUAGE_ORIYA = 137;
    	public static final int AMUI_LANGUAGE_OROMO = 138;
    	public static final int AMUI_LANGUAGE_OSSETIAN = 139;
    	public static final int AMUI_LANGUAGE_PALI = 140;
    	public static final int AMUI_LANGUAGE_PANJABI = 141;
    	public static final int AMUI_LANGUAGE_PERSIAN_B = 142;
    	public static final int AMUI_LANGUAGE_PERSIAN_T = 143;
    	public static final int AMUI_LANGUAGE_POLISH = 144;
    	public static final int AMUI_LANGUAGE_PORTUGUESE = 145;
    	public static final int AMUI_LANGUAGE_PUSHTO = 146;
    	public static final int AMUI_LANGUAGE_QUECHUA = 147;
    	public static final int AMUI_LANGUAGE_ROMANIAN_T = 148;
    	public static final int AMUI_LANGUAGE_ROMANIAN_B = 149;
    	public static final int AMUI_LANGUAGE_RHAETO_ROMANCE = 150;
    	public static final int AMUI_LANGUAGE_RUNDI = 151;
    	public static final int AMUI_LANGUAGE_RUSSIAN = 152;
    	public static final int AMUI_LANGUAGE_SAMOAN = 153;
    	public static final int AMUI_LANGUAGE_SANGO = 154;
    	public static final int AMUI_LANGUAGE_SANSKRIT = 155;
    	public static final int AMUI_LANGUAGE_SARDINIAN = 156;
    	public static final int AMUI_LANGUAGE_SERBIAN = 157;
    	public static final int AMUI_LANGUAGE_SHONA = 158;
    	public static final int AMUI_LANGUAGE_SICHUAN_YI = 159;
    	public static final int AMUI_LANGUAGE_SINDHI = 160;
    	public static final int AMUI_LANGUAGE_SINGHALESE = 161;
    	public static final int AMUI_LANGUAGE_SLOVAK_B = 162;
    	public static final int AMUI_LANGUAGE_SLOVAK_T = 163;
    	public static final int AMUI_LANGUAGE_SLOVENIAN = 164;
    	public static final int AMUI_LANGUAGE_SOMALI = 165;
    	public static final int AMUI_LANGUAGE_SOTHO = 166;
    	public static final int AMUI_LANGUAGE_SPANISH = 167;
    	public static final int AMUI_LANGUAGE_SUDANESE = 168;
    	public static final int AMUI_LANGUAGE_SWAHILI = 169;
    	public static final int AMUI_LANGUAGE_SISWANT = 170;
    	public static final int AMUI_LANGUAGE_SWEDISH = 171;
    	public static final int AMUI_LANGUAGE_TAGALOG = 172;
    	public static final int AMUI_LANGUAGE_TAHITIAN = 173;
    	public static final int AMUI_LANGUAGE_TAJIK = 174;
    	public static final int AMUI_LANGUAGE_TAMIL = 175;
    	public static final int AMUI_LANGUAGE_TATAR = 176;
    	public static final int AMUI_LANGUAGE_TELUGU = 177;
    	public static final int AMUI_LANGUAGE_THAI = 178;
    	public static final int AMUI_LANGUAGE_TIBETAN_B = 179;
    	public static final int AMUI_LANGUAGE_TIBETAN_T = 180;
    	public static final int AMUI_LANGUAGE_TIGRINYA = 181;
    	public static final int AMUI_LANGUAGE_TONGA = 182;
    	public static final int AMUI_LANGUAGE_TSONGA = 183;
    	public static final int AMUI_LANGUAGE_TSWANA = 184;
    	public static final int AMUI_LANGUAGE_TURKISH = 185;
    	public static final int AMUI_LANGUAGE_TURKMEN = 186;
    	public static final int AMUI_LANGUAGE_TWI = 187;
    	public static final int AMUI_LANGUAGE_UIGHUR = 188;
    	public static final int AMUI_LANGUAGE_UKRAINIAN = 189;
    	public static final int AMUI_LANGUAGE_URDU = 190;
    	public static final int AMUI_LANGUAGE_UZBEK = 191;
    	public static final int AMUI_LANGUAGE_VENDA = 192;
    	public static final int AMUI_LANGUAGE_VIETNAMESE = 193;
    	public static final int AMUI_LANGUAGE_VOLAPUK = 194;
    	public static final int AMUI_LANGUAGE_WALLOON = 195;
    	public static final int AMUI_LANGUAGE_WELSH_B = 196;
    	public static final int AMUI_LANGUAGE_WELSH_T = 197;
    	public static final int AMUI_LANGUAGE_WESTERN_FRISIAN = 198;
    	public static final int AMUI_LANGUAGE_WOLOF = 199;
    	public static final int AMUI_LANGUAGE_XHOSA = 200;
    	public static final int AMUI_LANGUAGE_YIDDISH = 201;
    	public static final int AMUI_LANGUAGE_YORUBA = 202;
    	public static final int AMUI_LANGUAGE_ZHUANG = 203;
    	/**
    	 * ZULU at 204 is the highest value, and 51 through 204 follow on without gaps.
    	 */
    	public static final int AMUI_LANGUAGE_ZULU = 204;

    };
    
    //*****************************/
    //**** Font definitions *******/
    //*****************************/
    
    public static class MFont {
    	//The horizontal alignment type, used with (fiFlag&AMUI_FONTFLAG_HALIGN)==AMUI_FONTFLAG_HALIGN
    	public static final int AMUI_TA_LEFT  = 0x00;
    	/**
    	 * Horizontal alignment codes are small sequential values rather than bits, so only one of
    	 * them applies at a time.
    	 */
    	public static final int AMUI_TA_RIGHT = 0x01;
    	public static final int AMUI_TA_MIDDLE= 0x02;
    	
    	//The vertical alignment type, used with (fiFlag&AMUI_FONTFLAG_VALIGN)==AMUI_FONTFLAG_VALIGN
    	public static final int AMUI_TA_TOP = 0x00;
    	/**
    	 * These reuse 0 to 2, so AMUI_TA_LEFT equals AMUI_TA_TOP and AMUI_TA_RIGHT equals
    	 * AMUI_TA_BOTTOM. Which meaning applies depends only on whether the value is stored in
    	 * fiHAlign or in fiVAlign.
    	 */
    	public static final int AMUI_TA_BOTTOM = 0x01;
    	public static final int AMUI_TA_CENTER = 0x02;
    	
    	/**
    	 * Each flag is a distinct single bit from 0x01 up to 0x200, ten flags in all, so they can
    	 * be ORed together. For example, SIZE | BOLD | COLOR gives 0x01 | 0x02 | 0x10 = 0x13.
    	 * Upper-case 0X and lower-case 0x are the same in Java.
    	 */
    	public static final int AMUI_FONTFLAG_SIZE = 0x01;
    	public static final int AMUI_FONTFLAG_BOLD = 0x02;
    	public static final int AMUI_FONTFLAG_HALIGN = 0X04;
    	public static final int AMUI_FONTFLAG_VALIGN = 0X08;
    	public static final int AMUI_FONTFLAG_COLOR = 0X10;	
    	public static final int AMUI_FONTFLAG_ITALIC = 0X20;
    	public static final int AMUI_FONTFLAG_UNDERLINE = 0X40;	
    	public static final int AMUI_FONTFLAG_FACENAME = 0X80;			
    	public static final int AMUI_FONTFLAG_MULTILINE = 0x100;
    	/**
    	 * MARQUEEDIR is 0x200, the highest flag bit, so every flag combination fits in the low ten
    	 * bits of fiFlag.
    	 */
    	public static final int AMUI_FONTFLAG_MARQUEEDIR = 0X200;

    	//MARQUEE direction
    	public static final int AMUI_MARQUEE_NONE = 0x00;
    	/**
    	 * The marquee directions count up from 0 to 4 and are not bit masks. ORing two of them
    	 * produces another code: UP | DOWN gives 0x03, which is the value of LEFT.
    	 */
    	public static final int AMUI_MARQUEE_UP = 0x01;
    	public static final int AMUI_MARQUEE_DOWN = 0x02;
    	public static final int AMUI_MARQUEE_LEFT = 0x03;
    	public static final int AMUI_MARQUEE_RIGHT = 0x04;
    	
    	
    	
    	/**
    	 * Starts as an empty string rather than null, so code that reads the face name before any
    	 * assignment does not meet a null reference.
    	 */
    	public String fiFaceName = "";// Font face name
    	public int fiSize; // point size
    	public boolean fiBold; //Bold flag
    	public boolean fiItalic; //Italic flag
    	public int fiColor; // RGB888
    	public boolean fiUnderline; // add Underline
    	/**
    	 * A new MFont has fiFlag at 0 with no flag bits set. fiSize is 0, the booleans are false,
    	 * and both alignments and the marquee direction are 0, which is LEFT, TOP and NONE. These
    	 * fields are independent in this class, so setting fiBold does not set AMUI_FONTFLAG_BOLD
    	 * in fiFlag, and the reverse is also true.
    	 */
    	public int fiFlag; //text flags, a combination of the AMUI_FONTFLAG_* values
    	public boolean fiMultiLine; //multi-line
    	/**
    	 * This field takes the AMUI_TA_LEFT, RIGHT or MIDDLE codes, and fiVAlign below takes TOP,
    	 * BOTTOM or CENTER. Nothing here checks that a value belongs to the right group.
    	 */
    	public int fiHAlign; //horizontal alignment setting
    	public int fiVAlign; //vertical alignment setting		
    	/**
    	 * This field holds one AMUI_MARQUEE_* code from 0 to 4, not a combination of them.
    	 */
    	public int fiMarqueeDir; //Marquee direction
    };
};
