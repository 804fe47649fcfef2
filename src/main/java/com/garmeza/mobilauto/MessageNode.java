/*
 * Holds one XML element as a mutable tree node, with a name, joined text, attributes under
 * lowercase keys and an ordered child list, and converts it to and from XML pull-parser and
 * serializer streams. parse reads one element from the parser's current position and recurses into
 * a fresh node for each nested start tag. It leaves the parser on the event after the element's
 * end tag. serialize writes the tree back with attributes first, then text, then children. The
 * attribute map and child list stay null until the first entry is added, so the getters treat null
 * as empty.
 */
package com.garmeza.mobilauto;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MessageNode
{
  private String name = null;
  private String value = null;
  /**
   * Keys are stored trimmed and lowercased by both parse and setAttribute, so any lookup has to
   * normalize names the same way.
   */
  private HashMap<String, String> attributeList = null;
  private Vector<MessageNode> childList = null;
  
  public MessageNode()
  {
  }
  
  /**
   * Drops name, text, attributes and children together. parse calls it on a new document and again
   * on the element's own start tag, so a reused node keeps nothing from before.
   */
  public void clear()
  {
    name = null;
    value = null;
    attributeList = null;
    childList = null;
  }
  
  public boolean parse(XmlPullParser xmlParser)
  {
    if (xmlParser == null)
    {
      return false;
    }
    
    boolean success = false;
    try
    {
      // parsing becomes true once this node's own start tag has been read, so any later start tag
      // seen while it is true belongs to a child.
      for (boolean parsing = false, complete = false; !complete;)
      {
        switch (xmlParser.getEventType())
        {
          case XmlPullParser.START_DOCUMENT:
            clear();
            parsing = false;
            break;
          case XmlPullParser.START_TAG:
            if (parsing)
            {
              // The child parses from this start tag through its own end tag and leaves the parser
              // on the event after it. continue then re-examines that event without calling
              // next(), which would otherwise skip it.
              MessageNode child = new MessageNode();
              if (child.parse(xmlParser))
              {
                addChild(child);
              }
              continue;
            }
            else
            {
              parsing = true;
              clear();
              setName(xmlParser.getName());
              for (int count = xmlParser.getAttributeCount(), i = 0; i < count; i++)
              {
                if (attributeList == null)
                {
                  attributeList = new HashMap<String, String>();
                }
                attributeList.put(xmlParser.getAttributeName(i).trim().toLowerCase(), xmlParser.getAttributeValue(i));
              }
            }
            break;
          case XmlPullParser.TEXT:
            // Text events are appended, so text split around children is joined: "ab", a child,
            // then "cd" gives "abcd".
            setText(getText() + (Utilities.isStringEmpty(xmlParser.getText(), false) ? "" : xmlParser.getText()));
            break;
          case XmlPullParser.END_TAG:
            // The closing tag is consumed below
            break;
          case XmlPullParser.END_DOCUMENT:
            complete = true;
            break;
          default:
            break;
        }
        
        if (complete)
        {
          success = parsing;
          break;
        }
        
        // An end tag at this level can only be this node's own, because each child consumes its
        // own end tag. Stepping past it returns to the caller positioned on the next event.
        boolean leaveLoop = true;
        switch (xmlParser.getEventType())
        {
          case XmlPullParser.END_TAG:
            if (xmlParser.next() == XmlPullParser.END_DOCUMENT)
            {
              complete = true;
            }
            break;
            
          case XmlPullParser.END_DOCUMENT:
            complete = true;
            break;
          default:
            leaveLoop = false;
            break;
        }
        
        if (leaveLoop)
        {
          success = parsing;
          break;
        }
        
        if (xmlParser.next() == XmlPullParser.END_DOCUMENT)
        {
          success = parsing;
          complete = true;
        } 
      }
    }
    catch (XmlPullParserException x)
    {
      // On a parser error the trace is printed and the result stays false, and the node may
      // already hold a name or children.
      x.printStackTrace();
    }
    catch (IOException x)
    {
      x.printStackTrace();
    }
    
    return success;
  }
  
  public boolean serialize(XmlSerializer xmlSerializer)
  {
    if ((xmlSerializer == null) || (Utilities.isStringEmpty(name, false)))
    {
      return false;
    }
    
    try
    {
      xmlSerializer.startTag("", name);
      if (attributeList != null)
      {
        Set<String> keys = attributeList.keySet();
        if (keys != null)
        {
          for (String key : keys)
          {
            if (Utilities.isStringEmpty(key, false))
            {
              continue;
            }
            String value = attributeList.get(key);
            if (Utilities.isStringEmpty(value, false))
            {
              value = "";
            }
            xmlSerializer.attribute("", key, value);
          }
        }
      }
      // Text is written before any child, so content parsed from "ab<x/>cd" comes back as
      // "abcd<x/>".
      xmlSerializer.text(getText());
      if (childList != null)
      {
        for (MessageNode child : childList)
        {
          if (child == null)
          {
            continue;
          }
          // The child's result is ignored, so a nameless child is left out while its siblings are
          // still written.
          child.serialize(xmlSerializer);
        }
      }
      xmlSerializer.endTag("", name);
    }
    catch (IOException x)
    {
      x.printStackTrace();
      return false;
    }
    
    return true;
  }

  public String getText()
  {
    return Utilities.isStringEmpty(value, false) ? "" : value;
  }

  public void setText(String value)
  {
    this.value = value;
  }

  public void clearChildren()
  {
    childList = null;
  }
  
  public int getChildCount()
  {
    if (childList == null)
    {
      return 0;
    }
    return childList.size();
  }
  
  public MessageNode addChild(MessageNode child)
  {
    if (child == null)
    {
      return null;
    }

    if (childList == null)
    {
      childList = new Vector<MessageNode>();
    }
    childList.add(child);
    return child;
  }
  
  public MessageNode addChild(String name)
  {
    return addChild(name, null);
  }
  
  public MessageNode addChild(String name, String value)
  {
    if (Utilities.isStringEmpty(name, false))
    {
      return null;
    }
    
    MessageNode node = new MessageNode();
    node.setName(name);
    if (!Utilities.isStringEmpty(value, false))
    {
      node.setText(value);
    }
    return addChild(node);
  }
  
  /**
   * Returns null for any index outside 0..count-1, so callers that loop up to getChildCount()
   * still check for null.
   */
  public MessageNode getChild(int index)
  {
    if (childList == null)
    {
      return null;
    }
    
    int count = childList.size();
    if (count <= 0)
    {
      return null;
    }
    
    if ((index < 0) || (index >= count))
    {
      return null;
    }
    
    return childList.get(index);
  }

  public String getName()
  {
    return Utilities.isStringEmpty(name, false) ? "" : name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getAttribute(String name)
  {
    // Returns an empty string when there are no attributes or the name is blank, but null when the
    // map exists and the normalized name is absent.
    if (attributeList == null)
    {
      return "";
    }

    if (Utilities.isStringEmpty(name, true))
    {
      return "";
    }
    
    name = name.trim().toLowerCase();
    
    return attributeList.get(name);
  }

  public String setAttribute(String name, String value)
  {
    if (Utilities.isStringEmpty(name, false))
    {
      return "";
    }

    name = name.trim().toLowerCase(); 
   
    if (Utilities.isStringEmpty(value, false))
    {
      value = "";
    }
    else
    {
      // The value is also trimmed and lowercased here, while values read by parse are stored as
      // they arrive. put returns the key's previous value, or null if it had none.
      value = value.trim().toLowerCase();
    }
    
    if (attributeList == null)
    {
      attributeList = new HashMap<String, String>();
    }
    return attributeList.put(name, value);
  }
  
  @Override
  public String toString()
  {
    return PlatformUtilities.serializeXML(this);
  }
}
