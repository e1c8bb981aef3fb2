package com.talsalia.kcx.component;

import com.talsalia.kcx.util.KCXProperties;

import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.service.ServiceException;
import org.mule.message.ExceptionMessage;

public class SetErrorEMailProperties extends SetEMailProperties 
{	
    @Override
    public Object onCall(MuleEventContext eventContext) throws Exception 
    {
        //transform the message before reading it
        eventContext.transformMessage();
        //check if the payload is an ExceptionMessage carrying a detailed message
        MuleMessage message = eventContext.getMessage();
        String detailedException = null;
        Object payloadObj = message.getPayload();
        // Only a ServiceException wrapped in an ExceptionMessage supplies a detailed message; any
        // other payload leaves it null.
        if(payloadObj instanceof ExceptionMessage)
        {
            ExceptionMessage exceptionMessage = (ExceptionMessage)payloadObj;
            if(exceptionMessage.getException() instanceof ServiceException)
            {
                detailedException = ((ServiceException)exceptionMessage.getException()).getDetailedMessage();
            }
        }                
        //set the subject to the source
        String source = message.getStringProperty(KCXProperties.SOURCE, "");
        // A missing SOURCE property defaults to the empty string, which selects the fallback
        // subject.
        if(!source.equals(""))
        {
            this.setSubject("Error Raised : " + source);
        }
        else
        {
            this.setSubject("No Source Identified");
        }
        //allow the superclass to deal with the heavy lifting
        Object result = super.onCall(eventContext);
        //if an exception's detailed message was not found, return the superclass result, else the detailed message
        return detailedException == null ? result : detailedException;
    }
}
