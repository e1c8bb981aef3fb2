/*
 * Hands each event on with only the endpoint's configured transformers applied, returning the
 * transformed payload.
 */
package com.talsalia.kcx.component;

import org.mule.api.MuleEventContext;
import org.mule.api.lifecycle.Callable;

public class KCXPassThroughComponent implements Callable 
{
    @Override
    public Object onCall(MuleEventContext eventContext) throws Exception 
    {
        return eventContext.transformMessage();
    }
}
