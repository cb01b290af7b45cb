package com.belderia;

import java.io.Serializable;

/**
 * The headers JSON the launch activity hands to BeldeRiaFragmentActivity as extra "result".
 */
public class Results implements Serializable {
    /**
     * Raw JSON text, parsed by the receiving activity; Serializable so it can travel as an Intent
     * extra.
     */
    public String response;
}
