package com.talsalia.kcx.core.parties.talsalia;

/**
 * The Interface TalsaliaAPI.
 */
public interface TalsaliaAPI {

    /**
     * Creates the talsalia reference in ORS.
     *
     * @param id the id
     * @return the id or null on error
     */
    public Long createTalsaliaRef(final String id);

    /**
     * Talsalia reference exists.
     *
     * @param id the id
     * @return true, if successful
     */
    public boolean talsaliaRefExists(final String id);

    /**
     * Delete talsalia reference.
     *
     * @param id the id
     * @return true, if successful
     */
    public boolean deleteTalsaliaRef(final String id);
}
