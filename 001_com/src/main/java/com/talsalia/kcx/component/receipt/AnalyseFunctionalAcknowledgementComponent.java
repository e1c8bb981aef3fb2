/*
 * A Mule callable whose onCall ignores the event context and always returns null.
 */
package com.talsalia.kcx.component.receipt;

import org.mule.api.MuleEventContext;
import org.mule.api.lifecycle.Callable;

public class AnalyseFunctionalAcknowledgementComponent implements Callable 
{

    @Override
    public Object onCall(MuleEventContext eventContext) throws Exception 
    {
        return null;
    }
}
