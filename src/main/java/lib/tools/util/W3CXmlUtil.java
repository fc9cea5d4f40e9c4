/*
 * Maps flat XML, meaning a root element whose direct children are simple values, to and from Java
 * beans and string maps. readObjectFormXml and xml2Map parse a string via XmlUtil.parseXml and
 * walk only the root's element children. readObjectFormXml matches each child name to a declared
 * field and calls the public setter, converting the text by the field's type. object2Xml and
 * map2Xml build a new DOM whose root is named "xml", add one child per field or entry with the
 * value in a CDATA section, and serialize it through XmlUtil.toStr.
 */
package lib.tools.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lib.tools.date.DateUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class W3CXmlUtil {

    
    /**
     * Names of the boxed and primitive numeric types the number branch accepts. They are compared
     * with the field's type name, so wrappers match by qualified name and primitives by keyword
     * such as "int". Byte and byte are not included, so such fields are left unset.
     */
    private static final Set<String> NUMBER_CHILDREN_CLASS_NAME=new HashSet<>();

    static{
        NUMBER_CHILDREN_CLASS_NAME.add(Integer.class.getName());
        NUMBER_CHILDREN_CLASS_NAME.add(Float.class.getName());
        NUMBER_CHILDREN_CLASS_NAME.add(Short.class.getName());
        NUMBER_CHILDREN_CLASS_NAME.add(Double.class.getName());
        NUMBER_CHILDREN_CLASS_NAME.add(Long.class.getName());
        NUMBER_CHILDREN_CLASS_NAME.add(BigDecimal.class.getName());
        NUMBER_CHILDREN_CLASS_NAME.add(BigInteger.class.getName());
        NUMBER_CHILDREN_CLASS_NAME.add(Integer.TYPE.getName());
        NUMBER_CHILDREN_CLASS_NAME.add(Short.TYPE.getName());
        NUMBER_CHILDREN_CLASS_NAME.add(Float.TYPE.getName());
        NUMBER_CHILDREN_CLASS_NAME.add(Double.TYPE.getName());
        NUMBER_CHILDREN_CLASS_NAME.add(Long.TYPE.getName());
    }
    /**
     * parser the single-level xml to a Java-Bean
     * 
     * <code>

            public class Demo{
                private int id;
                private int age;
                private String name;
            }
            <xml>
                <id> {@literal <![CDATA[ 1 ]]>} </id>
                <age> {@literal <![CDATA[ 25 ]]> </age>
                <name> {@literal <![CDATA[ John ]]> </name>
                <phone_number> {@literal <![CDATA[ 1234567 ]]> </phone_number>
            </xml>

            W3CXmlUtil.readObjectFormXml(xmlStr,Demo.class);//returns a Demo instance  //phone_number will be dropped.

     * </code>
     * 
     * @param xmlStr
     * @param clazz
     * @return
     */
    public static <T> T readObjectFormXml(String xmlStr, Class<T> clazz)throws Exception {

        // Null or whitespace-only input skips everything and reaches the IllegalArgumentException
        // at the end.
        if(xmlStr != null && xmlStr.trim().length() !=0 ){

            try {
                // Needs an accessible no-arg constructor; InstantiationException or
                // IllegalAccessException from here is rewrapped by the outer catch.
                T t = clazz.newInstance();

                Document document = XmlUtil.parseXml(xmlStr);
                // With no document or no root element, the fresh instance is returned with nothing
                // set.
                if(document != null){
                    Element element = document.getDocumentElement();

                    if(element != null){

                        NodeList nodeList = element.getChildNodes();

                        for(int i=0;i<nodeList.getLength();i++){
                            Node node = nodeList.item(i);

                            // Text, whitespace and comment nodes between elements are skipped.
                            // getTextContent joins all descendant text, so any nested children are
                            // flattened into one string.
                            if(node instanceof Element){
                                String nodeName = node.getNodeName();
                                String nodeText = node.getTextContent();

                                //if child node 's name is equal some property of bean.
                                try {
                                    // getDeclaredField sees only fields declared on clazz itself,
                                    // not inherited ones. An element with no such field, like
                                    // phone_number in the javadoc, is skipped by the catch below.
                                    Field field = t.getClass().getDeclaredField(nodeName);
                                    // The setter must be public and take exactly the field's type.
                                    // If it is absent, NoSuchMethodException goes to the outer
                                    // catch and the whole call fails rather than skipping this
                                    // element.
                                    Method method = t.getClass().getMethod("set"+StrUtil.upperFirst(nodeName),field.getType());

                                    // For a non-generic field this equals Class.getName, e.g.
                                    // "java.lang.String" or "int", which the comparisons below
                                    // rely on.
                                    String fieldType = field.getGenericType().getTypeName();

                                    if(fieldType.equals(String.class.getName())){
                                        method.invoke(t,nodeText);
                                    }else if(fieldType.equals(Character.TYPE.getName()) && nodeText.length() == 1){
                                        method.invoke(t,nodeText.charAt(0));
                                    }else if(NUMBER_CHILDREN_CLASS_NAME.contains(fieldType) && NumberUtil.isNumber(nodeText)){
                                        Number number=NumberUtil.parseNumber(nodeText);
                                        // The parser gives Integer, Long or Double. The field's own type takes
                                        // the exact value, and one that an integral type cannot hold throws
                                        // ArithmeticException.
                                        BigDecimal decimal=new BigDecimal(nodeText.trim());
                                        // Example for text that passes isNumber: "3.0" on an int
                                        // field gives BigDecimal 3.0, and intValueExact returns 3.
                                        // "3.5" on an int, or "70000" on a short, throws
                                        // ArithmeticException, which no catch here handles, so it
                                        // reaches the caller.
                                        Class<?> type=field.getType();
                                        if(type==BigDecimal.class){
                                            number=decimal;
                                        }else if(type==BigInteger.class){
                                            number=decimal.toBigIntegerExact();
                                        }else if(type==Long.class || type==Long.TYPE){
                                            number=decimal.longValueExact();
                                        }else if(type==Short.class || type==Short.TYPE){
                                            number=decimal.shortValueExact();
                                        }else if(type==Integer.class || type==Integer.TYPE){
                                            number=decimal.intValueExact();
                                        }else if(type==Float.class || type==Float.TYPE){
                                            // Float and double fields use the parsed Number, not
                                            // the BigDecimal. The else branch covers only Double
                                            // and double, the last members of the set.
                                            number=number.floatValue();
                                        }else{
                                            number=number.doubleValue();
                                        }
                                        // The boxed value is passed to the setter; Method.invoke
                                        // unboxes it for primitive parameters.
                                        method.invoke(t,number);
                                    }else if(fieldType.equals(Date.class.getName())){
                                        try {
                                            // Failures while calling the Date setter are swallowed
                                            // and leave the field unset. Fields of any type not
                                            // listed above, such as boolean, are never set.
                                            Date date = DateUtil.parse(nodeText);
                                            method.invoke(t,date);
                                        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {

                                        }
                                    }
                                } catch (NoSuchFieldException | SecurityException e) {
                                    continue;
                                }
                                
                                
                            }

                        }

                    }
                }
                // Fields with no matching element keep the values the constructor gave them.
                return t;
            }catch (InstantiationException | IllegalAccessException |
                    NoSuchMethodException | InvocationTargetException e) {
                // The original exception is not attached as the cause.
                throw new Exception("parse xml to Bean failure.");
            }

        }

        throw new IllegalArgumentException("XML content string is empty !");
    }

    /**
     * parse the single-level xml to a {@link java.util.Map Map}.<br>
     *
     * @param xmlStr
     * @return
     */
    public static Map<String, String> xml2Map(String xmlStr){

        // TreeMap keeps keys sorted by name. If a child name repeats, the last occurrence
        // overwrites earlier ones.
        Map<String,String> map = new TreeMap<>();

        if(StrUtil.isBlank(xmlStr)){
            throw new IllegalArgumentException("xml is empty");
        }
        Document document = XmlUtil.parseXml(xmlStr);

        Element element = document.getDocumentElement();
        if(element != null){
            NodeList nodeList = element.getChildNodes();

            for(int i=0;i<nodeList.getLength();i++){
                Node node = nodeList.item(i);
                String nodeName = node.getNodeName();
                String nodeText = node.getTextContent();

                // Only element children are entries, as in readObjectFormXml.
                if(node instanceof Element){
                    map.put(nodeName,nodeText);
                }
            }

            // This return and the one below give the same map; it is empty when there is no root
            // element.
            return map;
        }
        return map;
    }

    /**
     * convert {@link Object Bean Object} to Xml
     * 
     * <p> with CDATA sections
     * 
     */
    public static <T> String object2Xml(T t) {

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();//帮助我们从DocumentBuilderFactory实例中获取DocumentBuilder实例
            Document document = builder.newDocument();//此方法实例化解析器以创建新的DOM为Document对象。

            // The root is named "xml", the same flat shape that readObjectFormXml and xml2Map
            // read.
            Element root = document.createElement("xml");
            document.appendChild(root);

            Class clazz = t.getClass();
            // Includes private and static fields but not inherited ones. The JDK does not specify
            // their order, so element order may vary.
            Field[] fields = clazz.getDeclaredFields();

            if(fields.length > 0){

                for(Field field:fields){
                    // Lets field.get read private fields without going through getters.
                    field.setAccessible(true);

                    String fieldName = field.getName();
                    Element element = document.createElement(fieldName);

                    Object obj = field.get(t);
                    // A null field still gets an element, but an empty one with no CDATA section.
                    if(obj != null){
                        // String.valueOf uses toString, so non-string fields are written in their
                        // toString form.
                        String value = String.valueOf(obj);
                        element.appendChild(document.createCDATASection(value));
                    }
                    root.appendChild(element);
                }
            }

            return XmlUtil.toStr(document);
        } catch (ParserConfigurationException | IllegalAccessException e) {
            // Builder or reflection failure yields null instead of an exception.
            return null;
        }

    }

    /** Function of converting generic {@link java.util.Map Map} to xml
     *
     * @param map - Generic key-value pairs. <T> which can be String,number or object.
     * @return
     */
    public static <T> String map2Xml(Map<String,T> map){

        // A null or empty map yields null, not a document with an empty root.
        if(map != null && ! map.isEmpty()){
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

                DocumentBuilder builder = factory.newDocumentBuilder();//帮助我们从DocumentBuilderFactory实例中获取DocumentBuilder实例
                Document document = builder.newDocument();//此方法实例化解析器以创建新的DOM为Document对象。

                Element root = document.createElement("xml");
                document.appendChild(root);

                // insert key and value to xml by lambda expression.
                map.entrySet().forEach(item -> {

                    String key = item.getKey();
                    T object = item.getValue();
                    String value = null;
                    if(object != null) {
                        value = String.valueOf(object);
                    }

                    // Each key becomes an element name. DOM createElement throws DOMException for
                    // a name that is not a valid XML name, e.g. one containing a space, and it is
                    // not caught here.
                    Element element = document.createElement(key);
                    element.appendChild(document.createCDATASection(value));
                    root.appendChild(element);

                });
                // Children appear in the map's own iteration order, so they are sorted for a
                // TreeMap and unordered for a HashMap.
                return XmlUtil.toStr(document);
            } catch (ParserConfigurationException e) {
                return null;
            }

        }
        return null;
    }
}
