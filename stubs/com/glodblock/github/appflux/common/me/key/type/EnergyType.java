// Stand-in for Applied Flux's EnergyType.
package com.glodblock.github.appflux.common.me.key.type;

public enum EnergyType {
    FE
}
