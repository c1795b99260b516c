// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxError).
package com.applovin.mediation;

public interface MaxError {

    int getCode();

    String getMessage();
}
