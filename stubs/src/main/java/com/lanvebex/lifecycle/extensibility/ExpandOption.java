/* Stand-in for the PLM platform: a custom option an expand provider may offer. */
package com.lanvebex.lifecycle.extensibility;

public class ExpandOption {
}
