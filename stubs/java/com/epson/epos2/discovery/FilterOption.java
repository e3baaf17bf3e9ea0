// Stand-in for the Epson ePOS2 SDK's FilterOption (the SDK is not served): the stand-in's discovery has nothing to filter.
package com.epson.epos2.discovery;

public class FilterOption {
}
