/*
 * Builds a MessageExtension from an extension element, with the namespace of the opening tag
 * choosing which of four kinds it is. If that namespace is not text, file, ping or location, no
 * object is built, the element is still read through, and null comes back. Otherwise the loop
 * copies the text of each known child element into its setter and stops on the extension's closing
 * tag, leaving the parser there.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.MessageExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class MessageExtensionProvider implements PacketExtensionProvider 
{
	@Override
	public PacketExtension parseExtension(XmlPullParser parser)	throws Exception 
	{
	    MessageExtension messageEvent = null;
	    boolean done = false;
	    // Read before any advance: the parser must sit on the extension's opening tag, since the
	    // namespace checks below read it from this event.
	    int eventType = parser.getEventType();
	    boolean errorStarted = false;
	    
	    if(eventType == XmlPullParser.START_TAG && !errorStarted)
	    {	
	    	/*시작 첫 부분에 반드시 namespace를 주어야 한다.*/
	    	if (parser.getNamespace().equals(MessageExtension.namespaceTEXT))
	    	{
	    		// Every recognised namespace produces the same class and differs only in the value
	    		// passed in; a ping opening tag, for example, gives a MessageExtension built with
	    		// namespacePING.
	    		messageEvent = new MessageExtension(MessageExtension.namespaceTEXT);
	    	}
	    	/*멀티미디어 메시지 일때*/
	    	else if(parser.getNamespace().equals(MessageExtension.namespaceFIle))
	    	{
	    		messageEvent = new MessageExtension(MessageExtension.namespaceFIle);
	    	}
	    	/*PING*/
	    	else if(parser.getNamespace().equals(MessageExtension.namespacePING))
	    	{
	    		messageEvent = new MessageExtension(MessageExtension.namespacePING);
	    	}
	    	/*LOCATION*/
	    	else if(parser.getNamespace().equals(MessageExtension.namespaceLOCATION))
	    	{
	    		messageEvent = new MessageExtension(MessageExtension.namespaceLOCATION);
	    	}
	    	
	    }
	    
        while (!done) 
        {
        	eventType = parser.next();
        	if (eventType == XmlPullParser.START_TAG) 
        	{
        		/*parsing by body*/
        		if(messageEvent != null)
        		{
                	// Child names are matched whatever namespace was chosen above, so a text
                	// message that carries a file-link element still has that link stored.
                	if(parser.getName().equals(MessageExtension.device_name_Name))//Tag (START-END-TAG) 구분해야함
                	{
                		// nextText() returns the child's text and leaves the parser on its end
                		// tag, so the later checks see the same name and the next parser.next()
                		// moves past it.
                		messageEvent.setDevice_name(parser.nextText());
                	}
	                if (parser.getName().equals(MessageExtension.user_name_Name)) 
	                {   
	                	messageEvent.setUser_name(parser.nextText());
	                }
	                
	                if (parser.getName().equals(MessageExtension.file_type_Name)) 
	                {   
	                	messageEvent.setFile_type(parser.nextText());
	                }
	                if (parser.getName().equals(MessageExtension.file_name_Name)) 
	                {   
	                	messageEvent.setFile_name(parser.nextText());
	                }
	                if (parser.getName().equals(MessageExtension.file_size_Name)) 
	                {   
	                	messageEvent.setFile_size(parser.nextText());
	                }
	                if (parser.getName().equals(MessageExtension.file_link_Name)) 
	                {   
	                	messageEvent.setFile_link(parser.nextText());
	                }
	                if (parser.getName().equals(MessageExtension.file_thumb_Name)) 
	                {   
	                	messageEvent.setFile_thumb(parser.nextText());
	                }
	                if (parser.getName().equals(MessageExtension.file_duration_Name)) 
	                {   
	                	messageEvent.setFile_duration(parser.nextText());
	                }
	                if (parser.getName().equals(MessageExtension.longitude_Name)) 
	                {   
	                	messageEvent.setLongitude(parser.nextText());
	                }
	                if (parser.getName().equals(MessageExtension.latitude_Name)) 
	                {   
	                	messageEvent.setLatitude(parser.nextText());
	                }
	                if (parser.getName().equals(MessageExtension.location_name_Name)) 
	                {   
	                	messageEvent.setLocation_name(parser.nextText());
	                }
	                if (parser.getName().equals(MessageExtension.location_name_Address)) 
	                {   
	                	messageEvent.setLocation_Address(parser.nextText());
	                }
        		}
        	}
        	else if (eventType == XmlPullParser.END_TAG)
        	{
        		String eName = parser.getName();
        		// Only a closing tag with this name ends the loop; end tags of children, including
        		// those nextText() stopped on, keep it running.
        		if (eName.equals(MessageExtension.packetName)) 
        		{
                    done = true;
                 }
        	}
        }
        
		// Null when the opening tag was not a START_TAG or its namespace matched none of the four.
		return messageEvent;
	}
}
