// Stand-in for the DCloud uniMP SDK's handle of an opened mini-program.
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
}
