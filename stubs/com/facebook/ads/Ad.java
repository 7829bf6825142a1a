// Stand-in for Facebook Audience Network Ad: any ad object given to listeners.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
