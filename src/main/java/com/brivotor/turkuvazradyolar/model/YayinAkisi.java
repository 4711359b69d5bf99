package com.brivotor.turkuvazradyolar.model;

/**
 * A station's schedule (ApiService.getYayinAKisiDetail); no screen reads it.
 */
public class YayinAkisi {
}
