/*
 * Builds a chat message as an ordered list of DOM nodes, all created by one private Document, then
 * turns it into markup or plain text. The add methods append text nodes or elements such as TEXT,
 * img, IMAGE, IMG or EMBED, with file and bitmap content zipped and Base64-encoded into a data
 * attribute. toHtml and toString attach the nodes to a fresh span root carrying the style and
 * serialize it, while formatMsgObj parses such markup back into a new object. toMessageStr and
 * toNotificationStr flatten the same list into short strings.
 */
package com.garvalor.icc.model.vo;

import android.graphics.Bitmap;
import android.util.Base64;

import com.garvalor.icc.util.FileUtil;
import com.garvalor.icc.util.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class MessageObj {
    public static final String TEXT_NODE = "TEXT";
    public static final String IMAGE_NODE_UP = "IMAGE";
    public static final String IMAGE_NODE_DOWN = "img";
    public static final String FACE_NODE = "IMG";
    public static final String AUDIO_NODE = "EMBED";
    public static final String URL_NODE = "A";

    private MessageStyle style = new MessageStyle();

    /**
     * Display order of the message; nodes sit here unattached and are only moved under a root
     * element while serializing.
     */
    private List<Node> contentList = new ArrayList<Node>();

    /**
     * If building it fails in the constructor the exception is only printed and this stays null,
     * so later add calls throw NullPointerException.
     */
    private Document document;

    public MessageObj() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加表述文句
     * 
     * @param text
     */
    public void addContentText(String text) {
        addContentText(contentList.size(), text);
    }
    /**
     * 添加节点文字
     * 
     * @param text
     */
    public void addNodeText(String text) {
        addNodeText(contentList.size(), text);
    }

    /**
     * 添加表述文句
     * 
     * @param index
     * @param text
     */
    public void addContentText(int index, String text) {
        Text e = document.createTextNode(text);
        // index must lie between 0 and the list size, otherwise ArrayList throws
        // IndexOutOfBoundsException.
        contentList.add(index, e);
    }
    /**
     * 添加节点文字
     * 
     * @param index
     * @param text
     */
    public void addNodeText(int index, String text) {
        Element e = document.createElement(MessageObj.TEXT_NODE);
        // The text goes into the src attribute, not into a child text node, so serialization shows
        // it as an attribute value.
        e.setAttribute("src", text);
        contentList.add(index, e);
    }

    /**
     * 替换节点文字内容
     */
    public void nodeTextToContent() {
        // Walks a snapshot array while editing the list; each hit is removed and a replacement
        // inserted at the same index, so later positions still match the snapshot. For [Text "a",
        // TEXT src="b"] index 1 becomes Text "b".
        Object[] ary = contentList.toArray();
        for (int i = 0; i < ary.length; i++) {
            Node curr = (Node) ary[i];
            if (curr instanceof Element) {
                Element e = (Element) curr;
                if (e.getNodeName().equals(MessageObj.TEXT_NODE)) {
                    contentList.remove(i);
                    addContentText(i, e.getAttribute("src"));
                }
            }
        }
    }

    /**
     * 替换表述文章
     */
    public void contentTextToNode() {
        Object[] ary = contentList.toArray();
        for (int i = 0; i < ary.length; i++) {
            Node curr = (Node) ary[i];
            // The inverse of nodeTextToContent: every Text node becomes a TEXT element at the same
            // position.
            if (curr instanceof Text) {
                contentList.remove(i);
                addNodeText(i, curr.getNodeValue());
            }
        }
    }
    /**
     * 添加图片<p>
     * 单纯的添加相对路径的图片
     * @param path
     */
    public void addImage(String path) {
        Element e = document.createElement(IMAGE_NODE_DOWN);
        e.setAttribute("src", path);
      
        contentList.add(e);
    }

    /**
     * 添加语音<p>
     * 单纯的添加相对路径的语音
     * @param path
     */
    public void addAudio(String path) {
        Element e = document.createElement(AUDIO_NODE);
        e.setAttribute("src", path);
        e.setAttribute("autostart", "false");
        e.setAttribute("loop", "false");
        // Player size is fixed at 280 by 45, and playback neither starts nor loops on its own.
        e.setAttribute("width", "280");
        e.setAttribute("height", "45");
        contentList.add(e);
    }

    /**
     * 读取图片文件内容，压缩后以Base64写入节点
     * @param file
     */
    public void addImage(File file) {

        String fileName = file.getName();
        // The type keeps the dot, so "pic.png" gives ".png"; a name without a dot makes
        // substring(-1) throw StringIndexOutOfBoundsException.
        String type = fileName.substring(fileName.lastIndexOf('.'));
        Element e = document.createElement(IMAGE_NODE_DOWN);
        byte[] b = FileUtil.file2Bytes(file);
        // The data attribute carries the zipped bytes, not the raw file, and Android's
        // Base64.DEFAULT wraps the encoded text with line breaks.
        String data = Base64.encodeToString(ZipUtil.zip(b), Base64.DEFAULT);
        e.setAttribute("data", data);
        e.setAttribute("type", type);
        // Width and height are fixed at 600 by 300, whatever the real image size.
        e.setAttribute("width", "600");
        e.setAttribute("height", "300");

        contentList.add(e);
    }

    /**
     * 将图片转为JPEG，压缩后以Base64写入节点
     * @param bitmap
     */
    public void addImage(Bitmap bitmap) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // JPEG at quality 85; the element is named IMAGE, so unlike img nodes it is not copied
        // during toHtml, and its size attributes are the bitmap's real pixel size.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bout);
        
        Element e = document.createElement(IMAGE_NODE_UP);
        byte[] b = bout.toByteArray();
        String data = Base64.encodeToString(ZipUtil.zip(b), Base64.DEFAULT);
        e.setAttribute("data", data);
       
        e.setAttribute("type", ".jpg");
        e.setAttribute("width", String.valueOf(bitmap.getWidth()));
        e.setAttribute("height", String.valueOf(bitmap.getHeight()));
        contentList.add(e);
    }

    /**
     * 添加语音文件<p>
     * 读取语音文件内容，压缩后以Base64写入节点
     * @param file
     */
    public void addAudio(File file) {

        String fileName = file.getName();
        // Same dot rule as addImage(File): the type keeps the dot, and a name without one throws.
        String type = fileName.substring(fileName.lastIndexOf('.'));

        Element e = document.createElement(AUDIO_NODE);
        byte[] b = FileUtil.file2Bytes(file);
        String data = Base64.encodeToString(ZipUtil.zip(b), Base64.DEFAULT);
        e.setAttribute("data", data);
        e.setAttribute("autostart", "false");
        e.setAttribute("loop", "false");
        e.setAttribute("width", "280");
        e.setAttribute("height", "45");
        e.setAttribute("type", type);
        contentList.add(e);
    }

    /**
     * 添加表情
     * 
     * @param face
     */
    public void addFace(String face) {
        Element e = document.createElement(FACE_NODE);
        e.setAttribute("src", face);
        
        contentList.add(e);
    }

    public void addContentAndFace(String msg) {
        // The dot is escaped, so only the face marker "~.~" splits. For example,
        // "hi~.~[/smile]~.~ok" gives text "hi", face "[/smile]" and text "ok". Empty pieces are
        // skipped.
        String[] arr = msg.split("~\\.~");
        for (String item : arr) {
            // A piece is a face only if it both starts with "[/" and ends with "]"; "[smile]" or
            // "/smile]" stays text.
            if (!"".equals(item) && item.startsWith("[/") && item.endsWith("]"))
                this.addFace(item);
            else if (!"".equals(item))
                this.addContentText(item);
        }
    }
    /**
     * 添加表情
     * 
     * @param face
     */
    public void addFace(File face) {
        Element e = document.createElement(FACE_NODE);
        String name = face.getName();
        // Keeps the name up to the first dot: "smile.gif" gives "smile", "a.b.gif" gives "a", and
        // a name without a dot throws StringIndexOutOfBoundsException.
        name = name.substring(0, name.indexOf("."));
        e.setAttribute("src", name);
        
        contentList.add(e);
    }

    /**
     * 查找制定标签名称集合
     * 
     * @param nodeName
     *            标签名称
     * @return
     */
    public List<Element> getNodeList(String... nodeName) {
        // Results follow contentList order; the break adds each element once even if its name is
        // passed twice, text nodes are never returned, and no names gives an empty list.
        List<Element> list = new ArrayList<Element>();
        for (Node c : contentList) {
            if (c instanceof Element) {
                Element e = (Element) c;
                for (String name : nodeName) {
                    if (e.getNodeName().equals(name)) {
                        list.add(e);
                        break;
                    }
                }
            }
        }
        return list;
    }

    public MessageStyle getStyle() {
        return style;
    }

    public void setStyle(MessageStyle style) {
        this.style = style;
    }

    /**
     * 导出html标签
     * 
     * @return
     */
    public String toHtml() {
        return toHtmlString(true);

    }

    /**
     * Synchronized because each call reuses the one shared document: it drops the previous root,
     * builds a new span, moves the content nodes under it and serializes. Returns null when any
     * step throws, after printing the stack trace.
     */
    private synchronized String toHtmlString(boolean html) {
        try {
            clearChilds();
            Element root = document.createElement("span");
            root.setAttribute("id", "CMsg");
            root.setAttribute("style", style.toString());
            for (Node node : contentList) {
                // Only for toHtml: each img element is swapped for a fresh copy holding the same
                // attributes but no children, and the copy rather than the listed node goes into
                // the output; IMAGE elements pass through unchanged.
                if (node.getNodeName().equals(IMAGE_NODE_DOWN) && html) {
                    node = cloneNode((Element) node, IMAGE_NODE_DOWN);
                }
                root.appendChild(node);

            }

            document.appendChild(root);
            TransformerFactory transFactory = TransformerFactory.newInstance();

            Transformer transformer = transFactory.newTransformer();

            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            transformer.setOutputProperty(OutputKeys.INDENT, "no");

            // With the declaration omitted the result starts directly with the span tag carrying
            // id CMsg and the style string.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
                    "yes");

            StringWriter writer = new StringWriter();

            DOMSource source = new DOMSource(document);

            StreamResult result = new StreamResult(writer);

            transformer.transform(source, result);

            String s = writer.toString();

            System.out.println("sss=" + s);

            return s;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Node cloneNode(Element src, String newName) {
        Element to = document.createElement(newName);
        NamedNodeMap attrMap = src.getAttributes();

        for (int i = 0; i < attrMap.getLength(); i++) {

            Node attr = attrMap.item(i);
            to.setAttribute(attr.getNodeName(), attr.getNodeValue());

        }
        return to;
    }

    public String toString() {
        return toHtmlString(false);
    }

    private void clearChilds() {
        // Removes only the first child, which is enough because toHtmlString is the only place
        // that appends to the document, one root per call.
        Node root = document.getFirstChild();
        if (null != root) {
            document.removeChild(root);
        }
    }

    /**
     * 格式化字符串<p>
     * 单纯的对CMsg中信息的格式化
     * @param s
     *            格式化的字符串
     * @return 消息对象
     * @throws Exception
     */
    public static MessageObj formatMsgObj(String s) throws Exception {
        ByteArrayInputStream is = new ByteArrayInputStream(s.getBytes());
        DocumentBuilderFactory factory = DocumentBuilderFactory
                .newInstance();
        // 禁止DOCTYPE，防止外部实体注入；解析器不支持时忽略
        try {
            factory.setFeature(
                    "http://apache.org/xml/features/disallow-doctype-decl",
                    true);
        } catch (ParserConfigurationException ignored) {
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(is);
        Element root = doc.getDocumentElement();
        // Only direct children of the root are read; the root's own attributes, such as style, are
        // not, so the result keeps the default MessageStyle.
        NodeList contents = root.getChildNodes();
        MessageObj obj = new MessageObj();
        for (int i = 0; i < contents.getLength(); i++) {
            Node c = contents.item(i);

            // CDATA sections count as Text here; any other non-element child, such as a comment,
            // fails the Element cast with ClassCastException.
            if (c instanceof Text) {
                Text textContent = (Text) c;
                Text t = obj.document.createTextNode(textContent
                        .getTextContent());
                obj.contentList.add(t);
            } else {

                Element element = (Element) c;

                // Recreated in the new object's own document so later serialization can attach it;
                // nested markup inside the element is flattened to its text content.
                Element e = obj.document.createElement(element.getNodeName());
                obj.contentList.add(e);
                NamedNodeMap as = element.getAttributes();
                for (int j = 0; j < as.getLength(); j++) {
                    Node a = as.item(j);

                    e.setAttribute(a.getNodeName(), a.getNodeValue());
                }
                e.setTextContent(element.getTextContent());

            }

        }
        return obj;
    }

    /**
     * Text values are joined with bare tag names, e.g. [Text "hi", IMG, Text "ok"] gives
     * "hiIMGok".
     */
    public String toMessageStr() {
        String s = "";
        for (Node c : contentList) {
            if (c instanceof Text) {
                Text textContent = (Text) c;
                s += textContent.getTextContent();
            } else {
                s += c.getNodeName();
            }
        }
        return s;
    }

    /**
     * Like toMessageStr, but elements go through getNodeDesc, so the same list gives "hi[表情]ok".
     */
    public String toNotificationStr() {

        String s = "";
        for (Node c : contentList) {
            if (c instanceof Text) {
                Text textContent = (Text) c;
                s += textContent.getTextContent();
            } else {
                s += getNodeDesc((Element) c);
            }
        }
        return s;
    }

    private String getNodeDesc(Element e) {

        // A TEXT element yields its src text, IMG becomes [表情], img becomes [图片], and any other
        // tag, including IMAGE and EMBED, falls back to its tag name.
        String txt = e.getNodeName();
        if (txt.equals(TEXT_NODE)) {
            String src = e.getAttribute("src");
            if (src != null) {
                txt = src;
            }
        } else if (txt.equals(FACE_NODE)) {
            txt = "[表情]";
        } else if (txt.equals(IMAGE_NODE_DOWN)) {
            txt = "[图片]";
        }

        return txt;
    }

    /**
     * Returns the live list, so changes by the caller alter the message directly.
     */
    public List<Node> getNodeList() {
        return contentList;
    }

}
