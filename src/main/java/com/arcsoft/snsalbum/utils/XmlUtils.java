/*
 * Reads the app's XML catalogs (categories, themes, styles and templates) into data objects with
 * the JDK DOM parser, and edits the themes file at Common.THEMES_PATH in place. Each parse method
 * builds a fresh DocumentBuilder, parses the whole stream and walks elements by tag name. It
 * appends one object per matching element to a list the caller supplies, so results pile up across
 * calls and nothing is cleared. Parser and I/O errors are logged and swallowed, leaving whatever
 * entries were added before the failure. The editing methods (deleteLocalTemplateInfo,
 * updateVersion, addThemeNode) each read the themes file, change the DOM and write the whole
 * document back to the same path through writeXML, so each one sees the result of the previous
 * one.
 */
package com.arcsoft.snsalbum.utils;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.arcsoft.snsalbum.AlbumDataHelper;
import com.arcsoft.snsalbum.common.Common;
import com.arcsoft.snsalbum.data.CategoryInfo;
import com.arcsoft.snsalbum.data.StyleInfo;
import com.arcsoft.snsalbum.data.TemplateInfo;
import com.arcsoft.snsalbum.data.TemplateResourceInfo;
import com.arcsoft.snsalbum.database.TemplateResourceDBAdapter;
import com.arcsoft.snsalbum.engine.data.ThemeInfo;
import com.arcsoft.snsalbum.engine.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static-only helper with no per-call state; every method works only on its arguments or on the
 * themes file named by Common.THEMES_PATH.
 */
public class XmlUtils {
    private static final String LOG_TAG = XmlUtils.class.getSimpleName();
    
    public static boolean isUpdateThemes = false;

    /**
     * Reads the whole stream as text with the platform default charset and joins the lines with no
     * separator, so line breaks are lost: input "a\nb" yields "ab". It returns null only for a
     * null stream; on a read error it logs and returns whatever was read so far. The stream is
     * closed in every case, so the caller cannot read from it again.
     */
    public static String convertToString(InputStream input) {
        if (input == null) {
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        StringBuilder sb = new StringBuilder();
        String str;

        try {
            // readLine strips the line terminator, which is why the joined result has no newlines.
            while ((str = reader.readLine()) != null) {
                sb.append(str);
            }
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                LogUtils.e(LOG_TAG, e.getMessage());
            }
        }

        return sb.toString();
    }

    /**
     * Appends one CategoryInfo per template element, taking the id from tagId and the name from
     * tagName; entries already in the list are kept. A null stream or list returns at once. A
     * tagId that is missing (getAttribute gives "") or not an integer makes Integer.parseInt throw
     * NumberFormatException, which none of the catch blocks handle, so it reaches the caller with
     * the earlier categories already added.
     */
    public static void parseDefaultCategories(InputStream input, ArrayList<CategoryInfo> categories) {
        if (input == null || categories == null) {
            return;
        }

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(input);
            Element root = document.getDocumentElement();

            // getElementsByTagName matches descendants at any depth in document order, not only
            // direct children of the root.
            NodeList list = root.getElementsByTagName("template");

            if (list != null) {
                int length = list.getLength();

                for (int i = 0; i < length; i++) {
                    // Every item in a list from getElementsByTagName is an element, so this cast
                    // cannot fail.
                    Element element = (Element) list.item(i);

                    if (element != null) {
                        CategoryInfo category = new CategoryInfo();

                        category.setId(Integer.parseInt(element.getAttribute("tagId")));
                        category.setName(element.getAttribute("tagName"));

                        categories.add(category);
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        } catch (SAXException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Same walk as parseDefaultCategories but over Tag elements, reading id, name and title. A
     * missing or non-numeric id throws NumberFormatException out of the method, as above.
     */
    public static void parseCategories(InputStream input, ArrayList<CategoryInfo> categories) {
        if (input == null || categories == null) {
            return;
        }

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(input);
            Element root = document.getDocumentElement();

            NodeList list = root.getElementsByTagName("Tag");

            if (list != null) {
                int length = list.getLength();

                for (int i = 0; i < length; i++) {
                    Element element = (Element) list.item(i);

                    if (element != null) {
                        CategoryInfo category = new CategoryInfo();

                        category.setId(Integer.parseInt(element.getAttribute("id")));
                        category.setName(element.getAttribute("name"));
                        category.setTitle(element.getAttribute("title"));
                        // Sort is reset to 0 for every parsed category, whatever the XML holds.
                        category.setSort(0);

                        categories.add(category);
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        } catch (SAXException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        }
    }
    
    /**
     * Returns the root element's version attribute. It gives null for a null stream or when
     * parsing fails, but "" (DOM getAttribute behaviour) when the document parses and the root
     * simply has no version attribute, so callers can tell the two cases apart. The stream is not
     * closed here.
     */
    public static String getThemesCurVersion(InputStream input) {
        if (input == null) {
            return null;
        }
        String strCurVersion = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(input);
            Element root = document.getDocumentElement();
            strCurVersion = root.getAttribute("version");
        } catch (ParserConfigurationException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        } catch (SAXException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        }
     return strCurVersion;
    }
    
    /**
     * Makes two passes over one parsed document. The first turns every theme element into a
     * ThemeInfo, reading the catalog text under its direct music child and joining the TGUID texts
     * under its direct TGUIDS child with commas. The second turns every template element into a
     * TemplateInfo with its style path resolved to a local path. Only input and themes are checked
     * for null; templates is used as given.
     */
    public static void parseThemes(InputStream input, ArrayList<ThemeInfo> themes,
            ArrayList<TemplateInfo> templates) {
        if (input == null || themes == null) {
            return;
        }

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(input);
            Element rootElement = document.getDocumentElement();

            NodeList themesList = rootElement.getElementsByTagName("theme");
          
            // Declared outside the loop and reassigned for each theme; it only ever holds the
            // current theme's children.
            NodeList nList = null;
            if (themesList != null) {
                int length = themesList.getLength();

                for (int i = 0; i < length; i++) {
                    Element element = (Element) themesList.item(i);

                    if (element != null) {
                        ThemeInfo theme = new ThemeInfo();

                        theme.setName(element.getAttribute("name"));                        
                        theme.setId(element.getAttribute("id"));
                        
                        // getChildNodes returns direct children only, including whitespace text
                        // nodes, which is why each child is tested for ELEMENT_NODE before its
                        // name is compared.
                        nList = element.getChildNodes();

                        if (nList != null) {
                            int nlength = nList.getLength();
                            for (int k = 0; k < nlength; k++) {
                                Node node = nList.item(k);                                
                                if(node != null){
                                    if (node.getNodeType() == Node.ELEMENT_NODE) {                                        
                                        if (node.getNodeName().equals("music")) {// music                                            
                                            NodeList musicList = node.getChildNodes();                                          
                                            for(int m = 0; m < musicList.getLength(); m++){
                                                Node musicNode = musicList.item(m);
                                                if(musicNode.getNodeType() == Node.ELEMENT_NODE){
                                                    if(musicNode.getNodeName().equals("catalog")){
                                                        // Takes the text of catalog's first child. An empty
                                                        // catalog element has no child, so getFirstChild
                                                        // returns null and the call throws
                                                        // NullPointerException, which escapes the method.
                                                        // With several catalog elements the last one wins.
                                                        theme.setMusiccatalog(musicNode.getFirstChild().getNodeValue());
                                                    }
                                                }
                                            }                                            
                                        }// TGuids
                                        else if (node.getNodeName().equals("TGUIDS")) {                                        
                                            NodeList tguidList = node.getChildNodes();
                                            // Starts as null, so a TGUIDS element with no TGUID
                                            // children leaves the theme's tguids null rather than
                                            // "".
                                            String strTguids = null; 
                                            for(int m  = 0; m< tguidList.getLength(); m++){
                                                Node tguid = tguidList.item(m);
                                                if(tguid.getNodeType() == Node.ELEMENT_NODE){
                                                    if(tguid.getNodeName().equals("TGUID")){
                                                        // The first GUID is taken as is and later ones get a
                                                        // leading comma: children "a", "b", "c" give
                                                        // "a,b,c", the same format getTGUIDS splits.
                                                        if(strTguids == null)
                                                            strTguids = tguid.getFirstChild().getNodeValue();
                                                        else {
                                                            strTguids += ",";
                                                            strTguids += tguid.getFirstChild().getNodeValue();
                                                        }
                                                    }
                                                }
                                            }
                                            theme.setTguids(strTguids);
                                        }
                                    }
                                }
                            }

                            // A theme is added once, after all its children have been read.
                            themes.add(theme);
                        }
                    }
                }
            }

            // This list is read without a null check and includes template elements at any depth
            // under the root.
            NodeList list = rootElement.getElementsByTagName("template");
            for (int i = 0; i < list.getLength(); i++) {
                Element templateElement = (Element) list.item(i);
                String strStyPath;
                TemplateInfo info = new TemplateInfo();
              
                strStyPath = templateElement.getAttribute("name");
                info.setName(strStyPath);  
                strStyPath = templateElement.getAttribute("style");
                // replace swaps the literal placeholder, and the regex "\\\\" matches one
                // backslash. For example "%contents%\PhotoBook\abc\style.xml" becomes
                // Common.TEMPLATE_DIR + "/PhotoBook/abc/style.xml", which is the form addThemeNode
                // writes.
                String stylePath = strStyPath.replace("%contents%", Common.TEMPLATE_DIR).replaceAll("\\\\", "/");
                info.setStylePath(stylePath);
                NodeList templateNl = templateElement.getChildNodes();
                int templateNllength = templateNl.getLength();
                for(int k=0; k< templateNllength; k++){                    
                     Node nd = templateNl.item(k);
                     if(nd != null){
                         if(nd.getNodeType() == Node.ELEMENT_NODE){
                             if(nd.getNodeName().equals("TGUID")){
                                 // If a template has several TGUID children, the last one sets the
                                 // GUID.
                                 info.setGuid(nd.getFirstChild().getNodeValue());
                             }
                             else if(nd.getNodeName().equals("music")){
                                 Element musicElement = (Element)nd;
                                 // A music element without a numeric id makes parseInt throw
                                 // NumberFormatException out of the method.
                                 int   iMusicId = Integer.parseInt(musicElement.getAttribute("id"));
                                 info.setMusicId(iMusicId);
                             }
                          }                                     
                     }                    
                }                
              templates.add(info); 
            }            

        } catch (ParserConfigurationException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        } catch (SAXException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Appends one StyleInfo per Project element and stamps each with the caller's templateGuid.
     * Relative Windows-style paths starting with ".\" are resolved against Common.PHOTOBOOK_DIR
     * and the root's Id. All sample thumbnails point to CoverThumb.jpg in the directory of the
     * most recently seen File attribute. Any null argument returns without parsing.
     */
    public static void parseStyle(InputStream input, String templateGuid,
            ArrayList<StyleInfo> styles) {
        if (input == null || templateGuid == null || styles == null) {
            return;
        }

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(input);
            Element root = document.getDocumentElement();
            // Stays null when the root has no Id attribute, and string concatenation then puts the
            // text "null" into every resolved path.
            String rootId = null;
            if( root != null && root.hasAttribute("Id"))
          	  rootId = root.getAttribute("Id");     
            
            NodeList list = root.getElementsByTagName("Project");

            if (list != null) {
                int length = list.getLength();
                // Declared outside the loop so it carries over between projects. A Project without
                // a File attribute reuses the previous project's cover directory, and before any
                // File has been seen the sample paths start with "null".
                String covPath = null;
                for (int i = 0; i < length; i++) {
                    Element element = (Element) list.item(i);

                    if (element != null) {
                        StyleInfo style = new StyleInfo();

                        style.setTemplateGuid(templateGuid);
                        style.setTsGuid(element.getAttribute("TSGUID"));
                        style.setName(element.getAttribute("Name"));

                        // bgFile
                        if (element.hasAttribute("BGFile")) {
                            String bgFile = element.getAttribute("BGFile");
                            // Example with rootId "7": BGFile ".\bg\a.jpg" becomes PHOTOBOOK_DIR +
                            // "/7/bg/a.jpg". Every ".\" occurrence is replaced, then any backslash
                            // left over is turned into a slash.
                            style.setBgFile(bgFile.replace(".\\", Common.PHOTOBOOK_DIR + "/" + rootId + "/")
                                    .replaceAll("\\\\", "/"));
                        }

                        // bgColor
                        if (element.hasAttribute("BGColor")) {
                            style.setBgColor(element.getAttribute("BGColor"));
                        }

                        // File
                        if (element.hasAttribute("File")) {
                            String file = element.getAttribute("File");
                            style.setFile(file.replace(".\\", Common.PHOTOBOOK_DIR + "/" + rootId + "/")
                                    .replaceAll("\\\\", "/"));
                          
                            // Keeps the resolved file's directory with its trailing slash:
                            // PHOTOBOOK_DIR + "/7/cover/c.jpg" gives PHOTOBOOK_DIR + "/7/cover/".
                            // A path with no slash gives lastIndexOf -1, so covPath becomes "".
                            covPath = style.getFile().substring(0, style.getFile().lastIndexOf("/") + 1);
                            Log.d(LOG_TAG, "coverPath=" + covPath);
                        }

                        // sample: every style gets a sample01 thumbnail from the cover directory
                        if (element.hasAttribute("sample01") || !element.hasAttribute("sample01")) {
                            style.setSample01(covPath + "CoverThumb.jpg");                                                 
                            
                        }
                        // sample02 and sample03 are set only when their attribute is present. Like
                        // sample01, they ignore the attribute's value and reuse the same
                        // CoverThumb.jpg path.
                        if (element.hasAttribute("sample02")) {
                            style.setSample02(covPath + "CoverThumb.jpg"); 

                        }
                        if (element.hasAttribute("sample03")) {
                            style.setSample03(covPath + "CoverThumb.jpg"); 

                        }
                        // backcover
                        if (element.hasAttribute("backcover")) {
                            String backcover = element.getAttribute("backcover");
                            // The back cover path is resolved exactly like BGFile and File.
                            style.setBackCover(backcover.replace(".\\", Common.PHOTOBOOK_DIR + "/" + rootId + "/")
                                    .replaceAll("\\\\", "/"));
                        }

                        styles.add(style);
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        } catch (SAXException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Appends one TemplateInfo per Obj element. Scalar fields come from direct child elements
     * matched by name, and resource entries come from the Node elements inside TemplateResource. A
     * non-zero categoryID is applied before the children are read, so a CategoryId child in the
     * XML overrides it. Passing 0 leaves the category to the XML or to TemplateInfo's default.
     */
    public static void parseTemplates(InputStream input, ArrayList<TemplateInfo> templates,int categoryID) {
        if (input == null || templates == null) {
            return;
        }
 
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(input);
            Element rootElement = document.getDocumentElement();

            NodeList list = rootElement.getElementsByTagName("Obj");
            int length = list.getLength();
            for (int i = 0; i < length; i++) {          
                Element objElement = (Element) list.item(i);               

                if (objElement != null) {
                    TemplateInfo info = new TemplateInfo();
                    // The Id attribute must be an integer; a missing or non-numeric Id throws
                    // NumberFormatException out of the method, after earlier templates were added.
                    info.setId(Integer.parseInt(objElement.getAttribute("Id")));
                    if(categoryID != 0){
                        info.setCategoryId(categoryID);
                    }
                    NodeList nList = objElement.getChildNodes();
                    int nlength = nList.getLength();
                    for (int k = 0; k < nlength; k++) {
                        Node node = nList.item(k);
                        if (node != null) {
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                // Each branch reads the text of the element's first child. An
                                // empty element has none, so the call throws NullPointerException,
                                // which is not caught and stops the whole parse.
                                if (node.getNodeName().equals("GUID")) {
                                    info.setGuid(node.getFirstChild().getNodeValue());
                                } else if (node.getNodeName().equals("Version")) {
                                    info.setVersion(Float.parseFloat(node.getFirstChild()
                                            .getNodeValue()));
                                } else if (node.getNodeName().equals("Name")) {
                                    info.setName(node.getFirstChild().getNodeValue());
                                } else if (node.getNodeName().equals("Thumb")) {
                                    String strThumb = node.getFirstChild().getNodeValue();
                                    info.setThumb(strThumb.replaceAll("\\\\", "/"));
                                } else if (node.getNodeName().equals("DownloadUrl")) {
                                    String strDownloadurl = node.getFirstChild().getNodeValue();
                                    info.setDownloadUrl(strDownloadurl.replaceAll("\\\\", "/"));
                                } else if (node.getNodeName().equals("MediaType")) {
                                    info.setMediaType(Integer.parseInt(node.getFirstChild()
                                            .getNodeValue()));
                                } else if (node.getNodeName().equals("DownloadNum")) {
                                    info.setDownloadNum(Integer.parseInt(node.getFirstChild()
                                            .getNodeValue()));
                                } else if (node.getNodeName().equals("ScaleMin")) {
                                    info.setScaleMin(Float.parseFloat(node.getFirstChild()
                                            .getNodeValue()));
                                } else if (node.getNodeName().equals("ScaleMax")) {
                                    info.setScaleMax(Float.parseFloat(node.getFirstChild()
                                            .getNodeValue()));
                                } else if (node.getNodeName().equals("Orientation")) {
                                    info.setOrientation(Integer.parseInt(node.getFirstChild()
                                            .getNodeValue()));
                                } else if (node.getNodeName().equals("PageNum")) {
                                    info.setPageNum(Integer.parseInt(node.getFirstChild()
                                            .getNodeValue()));
                                } else if (node.getNodeName().equals("TypeID")) {
                                    info.setTypeId(Integer.parseInt(node.getFirstChild()
                                            .getNodeValue()));
                                } else if (node.getNodeName().equals("AddTime")) {
                                    info.setAddTime(node.getFirstChild().getNodeValue());
                                } else if (node.getNodeName().equals("TemplateStyleDisplay")) {
                                    info.setTemplateStyleDisplay(Integer.parseInt(node
                                            .getFirstChild().getNodeValue()));
                                } else if (node.getNodeName().equals("isDisplay")) {
                                    // Boolean.parseBoolean is true only for "true" in any case, so
                                    // a value of "1" or "yes" reads as false.
                                    info.setIsDisplay(Boolean.parseBoolean(node.getFirstChild()
                                            .getNodeValue()));
                                } else if (node.getNodeName().equals("thumbnail")) {
                                    String strThumb = node.getFirstChild().getNodeValue();
                                    info.setThumbnail(strThumb.replaceAll("\\\\", "/"));
                                } else if (node.getNodeName().equals("urlswf")) {
                                	String strurlswf = node.getFirstChild().getNodeValue();
                                    info.setUrlSwf(strurlswf.replaceAll("\\\\", "/"));
                                } else if (node.getNodeName().equals("commend")) {
                                    info.setCommend(Integer.parseInt(node.getFirstChild()
                                            .getNodeValue()));
                                } else if (node.getNodeName().equals("TemplateResource")){
                                    Element TRElement = (Element)node;
                                    // Matches Node elements at any depth under this
                                    // TemplateResource; each match becomes one
                                    // TemplateResourceInfo added to the template in document
                                    // order.
                                    NodeList TRNList = TRElement.getElementsByTagName("Node");
                                    if (TRNList != null) {
                                        int nRNLlength = TRNList.getLength();
                                        for (int nRNL = 0; nRNL < nRNLlength; nRNL++) {

                                            Element templateResourceElement = (Element) TRNList.item(nRNL);
                                            if (templateResourceElement != null) {
                                                TemplateResourceInfo templateResource = new TemplateResourceInfo();
                                                templateResource.setBindType(templateResourceElement
                                                        .getAttribute("BindType"));
                                                templateResource
                                                        .setOrientation(templateResourceElement
                                                                .getAttribute("Orientation"));
                                                
                                                LogUtils.d(LOG_TAG, "templateResource.Orientation: " + templateResource.getOrientation());
                                                // DownLoadNum is parsed only when the attribute is
                                                // present, so resources without it keep
                                                // TemplateResourceInfo's default count.
                                                if(templateResourceElement.hasAttribute("DownLoadNum")){
                                                    int iDownloadNum = Integer.parseInt(templateResourceElement.getAttribute("DownLoadNum"));
                                                    templateResource.setDownloadNum(iDownloadNum);
                                                }                                                
                                                NodeList NL = templateResourceElement
                                                        .getChildNodes();
                                                int nGlength = NL.getLength();
                                                for (int n = 0; n < nGlength; n++) {
                                                    Node NLnode = NL.item(n);
                                                    if (NLnode != null) {
                                                        if (NLnode.getNodeType() == Node.ELEMENT_NODE) {
                                                            // swf and groupPrc both fill the same field, so if
                                                            // both are present the one that comes later in the
                                                            // document wins.
                                                            if (NLnode.getNodeName().equals("swf")) {
                                                                templateResource
                                                                        .setSwf(NLnode.getFirstChild()
                                                                                .getNodeValue());
                                                            }
                                                            // some resources name the swf node groupPrc
                                                            if (NLnode.getNodeName().equals("groupPrc")) {
                                                                templateResource
                                                                        .setSwf(NLnode.getFirstChild()
                                                                                .getNodeValue());
                                                            }                                               
                                                        }
                                                    }
                                                }
                                                info.addTemplateResource(templateResource);
                                            }
                                        }
                                    }
                                }
                                // This starts a new if chain rather than continuing the else-if
                                // chain above, so every element is tested against both chains. The
                                // names in the two chains differ, so each element still matches at
                                // most one branch.
                                if (node.getNodeName().equals("TshirtImgNum")){
                                    info.setTShirtImgNum(Integer.parseInt(node.getFirstChild()
                                            .getNodeValue()));
                                    
                                }
                                else if(node.getNodeName().equals("TemplateType")){
                                    info.setTemplateType(Integer.parseInt(node.getFirstChild()
                                            .getNodeValue()));
                                    
                                }
                                else if(node.getNodeName().equals("IsQuickPhotoBook")){
                                    info.setIsQuickPhotoBook(Boolean.parseBoolean(node.getFirstChild()
                                            .getNodeValue()));
                                    
                                }
                                else if(node.getNodeName().equals("language")){
                                    info.setLanguage(node.getFirstChild()
                                            .getNodeValue());
                                    
                                }
                                else if(node.getNodeName().equals("ZipInfo")){
                                    info.setZipInfo(Integer.parseInt(node.getFirstChild()
                                            .getNodeValue()));
                                    
                                }
                                else if(node.getNodeName().equals("CategoryId")){
                                    info.setCategoryId(Integer.parseInt(node.getFirstChild()
                                            .getNodeValue()));
                                    
                                }
                                else if(node.getNodeName().equals("LocalThumb")){
                                    String strPath = node.getFirstChild().getNodeValue();
                                    // The placeholder and backslashes are handled the same way as
                                    // the style path in parseThemes, giving a path under
                                    // Common.TEMPLATE_DIR.
                                    strPath = strPath.replace("%contents%", Common.TEMPLATE_DIR);
                                    info.setLocalThumb(strPath.replaceAll("\\\\", "/"));
                                }
                                else if(node.getNodeName().equals("LocalPrj")){
                                    String strPath = node.getFirstChild().getNodeValue();
                                    strPath = strPath.replace("%contents%", Common.TEMPLATE_DIR);
                                    info.setLocalPrj(strPath.replaceAll("\\\\", "/"));
                                }                                
                            }
                        }
                    }

                    // A template is added even if none of its children matched, so its fields keep
                    // their defaults.
                    templates.add(info);
                }
            }
        } catch (ParserConfigurationException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        } catch (SAXException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Serialises the whole document with a default Transformer into a FileOutputStream on the
     * path, which replaces the file's previous content. It returns true only when the transform
     * finished without throwing; every failure is logged and gives false.
     */
    private static boolean writeXML(Document doc, String filePathName) {
        boolean flag = false;

        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer tr = tf.newTransformer();
            tr.transform(new DOMSource(doc), new StreamResult(new FileOutputStream(filePathName)));
            flag = true;
        } catch (TransformerException err) {
            LogUtils.e(LOG_TAG, err.getMessage());
        } catch (FileNotFoundException err) {
            LogUtils.e(LOG_TAG, err.getMessage());
        } catch (Exception err) {
            LogUtils.e(LOG_TAG, err.getMessage());
        }

        return flag;
    }
    
    /**
     * Looks up the template's resource rows by GUID and uses only the first row's orientation: "L"
     * selects one fixed code, and any other value selects the other code. It returns null when the
     * cursor is null or empty, or when reading the row throws; for example, a null orientation
     * makes equals throw, which is caught and logged. A null context or template throws
     * NullPointerException before any lookup.
     */
    private static String getTemplateVenderSkuid(Context context, TemplateInfo tif){
        if (context == null || tif == null) {
            throw new NullPointerException("getTemplateVenderSkuid");
        }
        Cursor cursor = AlbumDataHelper.fetchTemplateResourceByGuid(
                context.getContentResolver(), tif.getGuid());
       
        if (null != cursor) {          
            try {
                if (cursor.moveToNext()) {
                    TemplateResourceInfo info = TemplateResourceDBAdapter
                            .formatTemplateResourceInfo(cursor );
                    String orientation = info.getOrientation();
                    if (orientation.equals("L") ){ //横向
                        return "XCYC1210"; //横向
                    } 
                    else if (orientation.equals("P") ){ //竖向
                        return "XCYE1200"; //竖向
                    }
                    return "XCYE1200"; //竖向
                }
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, e.getMessage());                
            } finally {
                // The cursor is closed in finally, so it is released on the early returns inside
                // the try as well.
                cursor.close();
            }
        }
         return null;
    }
    
    /**
     * Empties every templates element in the themes file but keeps the element itself, then
     * rewrites the file. If the file is missing it returns without doing anything, and any failure
     * is swallowed, leaving the file as it was unless the write had already started.
     */
    public static void deleteLocalTemplateInfo() {
        FileInputStream input = null;
        try {
            String strThemesFile = Common.THEMES_PATH;
            File file = new File(strThemesFile);
            if (!file.exists())
                return;

            input = new FileInputStream(file);
            
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(input);

            Element root = document.getDocumentElement();

            Node templates = null;
            Node tif = null;

            NodeList templatesNodeList = root.getElementsByTagName("templates");
            if (null != templatesNodeList) {
                int length = templatesNodeList.getLength();
                for (int i = 0; i < length; i++) {
                    templates = templatesNodeList.item(i);
                    if (templates == null)
                        continue;

                    NodeList NL = templates.getChildNodes();
                    if (NL == null)
                        continue;

                    // the child list is live, so remove from the end
                    int NLlength = NL.getLength();
                    // Whitespace text nodes are removed along with the template elements, so each
                    // templates element is written back with no children at all.
                    for (int j = NLlength - 1; j >= 0; j--) {
                        tif = NL.item(j);
                        templates.removeChild(tif);
                    }
                }
            }
            // The file is written even when no templates element was found, and writeXML's result
            // is not checked.
            writeXML(document, strThemesFile);

        } catch (Exception er) {
            // failures are ignored; the file is left as it was
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the root's version attribute in the themes file and writes the file back. A null
     * strVersion leaves the attribute unchanged but still rewrites the file. It returns false when
     * the file is missing or writeXML reports failure.
     */
    public static boolean updateVersion(String strVersion) {
   
        boolean result = false;
        FileInputStream fis = null;
        boolean flag = false;
        try {
            String strThemesFile = Common.THEMES_PATH;
            File file = new File(strThemesFile);
            if (!file.exists())
                return result;

            fis = new FileInputStream(file);
            
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(fis);
            
            Element root = document.getDocumentElement();
            if(strVersion != null) {
                root.setAttribute("version", strVersion);
            }
            flag = writeXML(document, strThemesFile);
            if(!flag) return result;
            
        } catch (Exception er) {
            Log.v(LOG_TAG, er.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }        
     return true;   
    }
    
    /**
     * Splits the comma-joined form built in parseThemes: "a,b,c" gives [a, b, c]. Null or "" gives
     * null rather than an empty list. String.split drops trailing empty parts, so "a,," gives [a].
     */
    private static ArrayList<String> getTGUIDS(String strTguids){
        if(strTguids == null || strTguids.isEmpty())
            return null;
        else{
            ArrayList<String> asGuids  = new ArrayList<String>();
            String[] arrTguids = strTguids.split(",");
            for (String guid : arrTguids) {
                asGuids.add(guid);
            }
            
            return asGuids;
        }
    }
    
    /**
     * Appends a template element under the first templates element of the themes file. Its style
     * path is "%contents%\PhotoBook\" + strTguid + "\style.xml", the form parseThemes later
     * resolves. When isTheme is true, it also appends a TGUID element to the first TGUIDS under
     * the first themes element. It returns false if the file is missing, on a parse or I/O error,
     * or if the write fails.
     */
    public static boolean addThemeNode(TemplateInfo templateInfo, String strTguid, boolean isTheme){
    	 FileInputStream fis = null;
        boolean flag = false;
        try {
        	String strThemesFile = Common.THEMES_PATH;       	
            File file = new File(strThemesFile);
            if (!file.exists())
                return false;
            
            fis = new FileInputStream(file);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(fis);
            Element root = document.getDocumentElement();
            if(root != null){
            	NodeList templatesList = root.getElementsByTagName("templates");//templates
            	// item(0) is null when the file has no templates element. In that case the
            	// template part is skipped, but the file is still rewritten below.
            	Element templatesElm = (Element)templatesList.item(0);
            	Element templates = document.createElement("template"); //template                	
            	if(templatesElm != null && templates != null){
            	    templates.setAttribute("name", templateInfo.getName());
            	    // tagName repeats the name. Concatenating with "" turns a null name into the
            	    // text "null" for this attribute only.
            	    templates.setAttribute("tagName", templateInfo.getName() + "");
            	    String strPhotobookPath = "%contents%";
            	    strPhotobookPath += "\\PhotoBook\\";
            	    strPhotobookPath += strTguid;
            	    strPhotobookPath += "\\style.xml";
            	    templates.setAttribute("style", strPhotobookPath);
            	    // These fixed attribute values are written for every template added here,
            	    // whatever the TemplateInfo holds.
            	    templates.setAttribute("venderskuid", "20130412");
            	    templates.setAttribute("isButterflyBook", "1");
            	    Element TGUID = document.createElement("TGUID");
                	TGUID.setTextContent(templateInfo.getGuid());
                	templates.appendChild(TGUID);
                	templatesElm.appendChild(templates);
            	}
            	
            	if(isTheme){
            		NodeList themesList = root.getElementsByTagName("themes");//themes
            		Element themesElem = (Element)themesList.item(0);          	
            		// Assumes a themes element containing a TGUIDS element exists. Otherwise one
            		// of these item(0) calls yields null and the next call throws
            		// NullPointerException, which none of the catch blocks handle, so it
            		// propagates before the file is written.
            		Element TGUIDs = (Element)themesElem.getElementsByTagName("TGUIDS").item(0);
            		Element TGUID = document.createElement("TGUID");
            		TGUID.setTextContent(templateInfo.getGuid());
            		TGUIDs.appendChild(TGUID);            		
            	}
  
            }
            // The document is written back whether or not anything was appended.
            flag = writeXML(document, strThemesFile);
            if(!flag) return false;
            
        } catch (FileNotFoundException err) {
        	LogUtils.e(LOG_TAG, err.getMessage());
        	return false;
        } catch (ParserConfigurationException err) {
        	LogUtils.e(LOG_TAG, err.getMessage());
        	return false;
        } catch (SAXException err) {
        	LogUtils.e(LOG_TAG, err.getMessage());
        	return false;
        } catch (IOException err) {
        	LogUtils.e(LOG_TAG, err.getMessage());
        	return false;
        } finally{
        	// The input stream is closed in finally, so it is released on the early false returns
        	// from the catch blocks too.
        	if(fis != null){
        		try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }             
      
        return true;
    }
    
    
}
