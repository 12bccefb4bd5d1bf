/*
 * Builds JSON text one member at a time and reads JSON objects back into nested maps. Each toJson
 * overload renders a single "name":value pair, with a leading comma unless first is true, so
 * callers join pairs in order and add the enclosing braces themselves. parse hands the text to
 * parseObject, which splits the object body at top-level commas by tracking quote state and
 * bracket depth, then turns each piece into a map entry. Nested objects recurse into parseObject
 * and arrays go to parseArray, which returns a list of maps. Leaf values come back as strings, and
 * LOG is the only shared state.
 */
package com.torriren.common.json;

import com.torriren.common.conversion.DateParser;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Only static helpers are offered; the private constructor prevents instances.
 */
public final class JsonTool { 
     
  private static final Logger LOG = Logger.getLogger(JsonTool.class);
  
  private JsonTool(){
  }
    /** 
      * Формат json 
      * { 
      *  "логин-параметра":"значение-параметр", 
      *  ... 
      * } 
      * @return 
      */
     public static String toJson(String name,String value,boolean first){
         // Example: toJson("a","x",false) gives ,"a":"x" and with first set to true gives "a":"x".
         String pref=first ? "" : ",";
         String localValue="";
         if(value==null){
             localValue="null";
         }else
         if(value.startsWith("{")) { 
             localValue=value;
         }else        
         if(value.startsWith("[")) { 
             localValue=value;
         }else{
             // Backslashes and quotes are escaped, as parse reads them back.
             localValue="\""+String.format ("%s",
                 value.replace("\\", "\\\\").replace("\"", "\\\""))+"\"";
         }
         // The name is inserted as given, without escaping.
         String result=String.format("%s\"%s\":%s", pref, name, localValue); 
         return(result);
    }
    
    public static String toJson(String name,Long value,boolean first){
         String pref=first ? "" : ",";
         String localValue="";
         if(value==null){
             localValue="null";
         }else{
             // %d prints the plain digits without grouping, e.g. 1234 stays 1234.
             localValue=String.format ("%d",value);
         }
         String result=String.format("%s\"%s\":%s", pref, name, localValue); 
         return(result);
    }
    
    public static String toJson(String name,Integer value,boolean first){
         String pref=first ? "" : ",";
         String localValue="";
         if(value==null){
             localValue="null";
         }else{
             localValue=String.format ("%d",value);
         }
         String result=String.format("%s\"%s\":%s", pref, name, localValue); 
         return(result);
    }
    
     public static String toJson(String name,Double value,boolean first){
         String pref=first ? "" : ",";
         String localValue="";
         if(value==null){
             localValue="null";
         }else{
             // Two decimals are kept and the value is quoted on output, so 3.14159 becomes "3.14";
             // String.format here uses the default locale, which decides the decimal separator.
             localValue=String.format ("%.2f",value);
         }
         String result=String.format("%s\"%s\":\"%s\"", pref, name, localValue); 
         return(result);
    }
    
    
     public static String toJson(String name,Boolean value,boolean first){
         String pref=first ? "" : ",";
         String localValue="";
         if(value==null){
             localValue="null";
         }else
         if(value==false){
             localValue="false";
         }else{
             localValue="true";
         }
         String result=String.format("%s\"%s\":%s", pref, name, localValue); 
         return(result);
    }
    
    public static String toJson(String name,Calendar value,boolean first){
        // A null Calendar is written as null, like the other kinds of value.
        return(value==null ? toJson(name, (String) null, first)
                           : toJson(name, value.getTime(), first));
    }
    
    public static String toJson(String name,Date value,boolean first){
        String pref=first ? "" : ",";
        // The date text comes from DateParser with this pattern and is always written quoted.
        String localValue=DateParser.convertToString(value, "dd/MM/yyy HH:mm:ss");
        String result=String.format("%s\"%s\":\"%s\"", pref, name, localValue); 
        return(result);
   }
     
   /**
    * Parse json 
    * @param json
    * @return 
    */
      public static Map<String,Object> parse(String json){
         
          // The input must start and end with the object's braces, because parseObject cuts off
          // the first and last character without checking them; surrounding whitespace would be
          // cut instead.
          return(parseObject(json));
      }
      
    private static Map<String,Object> parseObject(String json) {
        Map<String,Object> result= new HashMap();
        List<String> elements= new LinkedList<String>();
        
        LOG.info("parsing "+json);
       
        // Example: {"a":"1","b":[{"c":"2"}]} leaves "a":"1","b":[{"c":"2"}] to scan.
        String rawData=json.substring(1,json.length()-1);
        
        LOG.info("processing "+json);
        
        int idx=0;
        char character;
        StringBuilder element= new StringBuilder();
        // inItem counts brackets opened outside quotes; a comma splits elements only at depth
        // zero, so commas inside nested objects or arrays stay within one element.
        int inItem=0;
        boolean inQuotes=false;
        
        while(idx<rawData.length()){
            
            character=rawData.charAt(idx);
            switch(character){
                case '}' :
                case ']' :
                            if(inQuotes)
                            {
                                element.append(character);
                            }else{
                                inItem--;
                                element.append(character);
                            }
                            break;
                case '{' :
                case '[' :
                            if(inQuotes)
                            {
                                element.append(character);
                            }else{
                                inItem++;
                                element.append(character);
                            }
                            break;
                case ',' :
                            if(inQuotes){
                                element.append(character);
                            }else{
                                if(inItem==0){
                                    elements.add(element.toString());
                                    element= new StringBuilder();
                                }else{
                                    element.append(character);
                                }
                            }
                            break;
                            
                // The quote is kept in the element so the value can later be recognised as a
                // string.
                case '"' :
                            element.append(character);
                            if(inQuotes){
                                inQuotes=false;
                            }else{
                                inQuotes=true;
                            }
                            break;        
                            
                // An escaped quote or backslash is copied as the bare character and the next
                // character skipped, so an escaped quote never toggles inQuotes; any other
                // backslash is kept as is.
                case '\\' :
                     if(rawData.charAt(idx+1)=='"'){
                            element.append("\"");
                            idx++;
                     }else
                     if(rawData.charAt(idx+1)=='\\'){
                            element.append("\\");
                            idx++;
                     }else{
                            element.append(character);
                     }        
                            break;
                
                default: element.append(character);; 
            }
         idx++;
        }
       
        // The last element has no trailing comma, so it is added after the loop; an empty object
        // yields one empty element, which has no colon and is ignored below.
        elements.add(element.toString());
        
        for(String elementStr:elements){
            
            LOG.debug("Processing element:"+elementStr);
            
            // The split is at the first colon, so values may contain colons, as in a time like
            // 10:30:00, while names may not; no whitespace is trimmed.
            int nameSep=elementStr.indexOf(":");
            if(nameSep>-1){
                String name=elementStr.substring(0,nameSep);
                // All quote characters are removed from the name, not only the enclosing ones.
                name=name.replace("\"", "");
                
                String valueStr=elementStr.substring(nameSep+1);
                LOG.debug("Name :"+name);
                LOG.debug("Value:"+valueStr);
                
                // Members named inherited or declaredClass, and values undefined or null, are
                // dropped, so a null written by toJson is absent from the map rather than stored
                // as null.
                if(name.compareTo("inherited")==0){
                    continue;
                }else
                if(name.compareTo("declaredClass")==0){
                    continue;    
                }else
                if(valueStr.compareTo("undefined")==0){
                    continue;
                }else
                if(valueStr.compareTo("null")==0){
                    continue;    
                }else                      
                if(valueStr.startsWith("\"")) {
                    // Only the enclosing quotes are dropped; quotes inside the text stay.
                    result.put(name,valueStr.replaceAll("^\"|\"$", ""));
                }else
                if(valueStr.startsWith("{")) {
                    result.put(name,parseObject(valueStr));
                }else
                if(valueStr.startsWith("[")) {
                    result.put(name,parseArray(valueStr));
                }else{
                    // Numbers and booleans are stored as their raw text, e.g. 42 becomes the
                    // string "42".
                    result.put(name,valueStr); 
                }
            }
        }
        
        return(result);
    }
    
    private static List<Map<String,Object>> parseArray(String json) { 
    
    // Each array element becomes one map, whether it was an object or a single value.
    List<Map<String,Object>> result= new CopyOnWriteArrayList();
    
    String rawData=json.substring(1,json.length()-1);
    
    int idx=0;
    char character;
    // braceCnt plays the same role as inItem in parseObject: commas split elements only when it is
    // zero.
    int braceCnt=0;
    StringBuilder element=new StringBuilder();
    LOG.debug("Processing Array"+rawData);
    boolean inQuotes=false;
    while(idx<rawData.length())
    {
        
        character=rawData.charAt(idx);
        
        switch(character) {
            case ',':
                        if(inQuotes){
                            element.append(character);
                        }else
                        if(braceCnt==0){
                            // An element that is an object is parsed into a map; any other element
                            // is wrapped in a one-entry map under the key value with its outer
                            // quotes removed, e.g. ["x","y"] gives [{value=x},{value=y}].
                            String jsonClean=element.toString();
                            if(jsonClean.startsWith("{")){
                                    result.add(parseObject(element.toString()));
                            }else{
                                Map<String,Object> localMap= new HashMap();
                                localMap.put("value", element.toString().replaceAll("^\"|\"$", ""));
                                result.add(localMap);
                            }
                            element=new StringBuilder();
                        }else{
                            element.append(character);
                        }
                        break; 
            case '}' :
            case ']' :  if(!inQuotes){
                            braceCnt--;
                        }                   
                        element.append(character);
                        break;
            case '{' :
            case '[' :
                        if(!inQuotes){
                            braceCnt++;
                        }              
                        element.append(character);
                        break;
            
            case '"' :
                        element.append(character);
                        if(inQuotes){
                            inQuotes=false;
                        }else{
                            inQuotes=true;
                        }
                        break;        
                        
                // Same escape handling as in parseObject, so escaped quotes do not end a string.
                case '\\' :
                     if(rawData.charAt(idx+1)=='"'){
                            element.append("\"");
                            idx++;
                     }else
                     if(rawData.charAt(idx+1)=='\\'){
                            element.append("\\");
                            idx++;
                     }else{
                            element.append(character);;
                     }
                     break;            
            
            default: 
                    element.append(character);
        }
     idx++;
    }
    
    // The last element is handled after the loop since no comma follows it.
    String jsonClean=element.toString();
                            
    if(jsonClean.startsWith("{")){
            result.add(parseObject(element.toString()));
    }else{
         String elementStr=element.toString();
         // An empty rest, as from [], adds nothing, so an empty array parses to an empty list.
         if(!elementStr.isEmpty()){
            Map<String,Object> localMap= new HashMap();
            localMap.put("value", elementStr.replaceAll("^\"|\"$", ""));
            result.add(localMap);
         }
    }
        
    return(result);
    }
}
