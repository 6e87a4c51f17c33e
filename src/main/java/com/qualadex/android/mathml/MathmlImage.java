package com.qualadex.android.mathml;

/**
 * One MathML equation of the content, to be rendered as an image by the MathML service.
 */
public class MathmlImage {
    /** The MD5 hash of the equation's {@code <math>} element: the name its image is kept under. */
    public String name;
    /** The equation's MathML, with its colour, URL-encoded for the MathML service. */
    public String url_content;
}
