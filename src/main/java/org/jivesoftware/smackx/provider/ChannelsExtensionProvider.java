/*
 * Builds a ChannelExtension from an extension element by pulling events from the parser. The
 * opening tag decides whether an object is built at all, and only the feed namespace gets one. The
 * loop then copies the text of each known child element into its setter and stops on the closing
 * tag of the extension element, leaving the parser there for the caller.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.ChannelExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChannelsExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)	throws Exception 
	{
	    // Stays null unless the opening tag is in the feed namespace; in that case the children
	    // are still read past, nothing is stored, and null is returned.
	    ChannelExtension messageEvent = null;
	    boolean done = false;
	    // Read without advancing: the parser must already sit on the extension's opening tag so
	    // that getNamespace() reports that element's namespace.
	    int eventType = parser.getEventType();
	    boolean errorStarted = false;
	    
	    if(eventType == XmlPullParser.START_TAG && !errorStarted)
	    {	
	    	if(parser.getNamespace().equals(ChannelExtension.namespaceFEED))
	    	{
	    		messageEvent = new ChannelExtension(ChannelExtension.namespaceFEED);/*시작 첫 부분에 반드시 namespace를 주어야 한다.*/
	    	}
	    }
	    
        while (!done) {
        	eventType = parser.next();
        	if (eventType == XmlPullParser.START_TAG) 
        	{
        		/*parsing by body*/
        		if(messageEvent != null)
        		{
                	if(parser.getName().equals(ChannelExtension.file_name_Tag))//Tag (START-END-TAG) 구분해야함
                	{
                		// nextText() returns the element's text and leaves the parser on that
                		// element's end tag, so the later name checks in this block compare the
                		// same name and the next parser.next() moves past it.
                		messageEvent.setFileName(parser.nextText());
                	}
	                if (parser.getName().equals(ChannelExtension.file_url_Tag)) 
	                {   
	                	messageEvent.setFileUrl(parser.nextText());
	                }
	                if (parser.getName().equals(ChannelExtension.file_size_Tag)) 
	                {   
	                	messageEvent.setFileSize(parser.nextText());
	                }
	                if (parser.getName().equals(ChannelExtension.title_Tag)) 
	                {   
	                	messageEvent.setTitle(parser.nextText());
	                }
	                if (parser.getName().equals(ChannelExtension.description_Tag)) 
	                {   
	                	messageEvent.setDescription(parser.nextText());
	                }
	                if (parser.getName().equals(ChannelExtension.link_Tag)) 
	                {   
	                	messageEvent.setLink(parser.nextText());
	                }
	                if (parser.getName().equals(ChannelExtension.date_Tag)) 
	                {   
	                	messageEvent.setDate(parser.nextText());
	                }
	                if (parser.getName().equals(ChannelExtension.type_Tag)) 
	                {   
	                	messageEvent.setType(parser.nextText());
	                }
	                if (parser.getName().equals(ChannelExtension.snapshot_Tag)) 
	                {   
	                	messageEvent.setSnapshot(parser.nextText());
	                }
	                if (parser.getName().equals(ChannelExtension.idserv_Tag)) 
	                {   
	                	messageEvent.setIdserv(parser.nextText());
	                }
	                if (parser.getName().equals(ChannelExtension.idservlang_Tag)) 
	                {   
	                	messageEvent.setIdservlang(parser.nextText());
	                }
        		}
        	}
        	else if (eventType == XmlPullParser.END_TAG)
        	{
        		String eName = parser.getName();
        		// Only a closing tag with this name ends the loop; closing tags with any other
        		// name, including those nextText() stopped on, keep it running.
        		if (eName.equals(ChannelExtension.elementName)) 
        		{
                    done = true;
                 }
        	}
        }
        
		return messageEvent;
	}
}
