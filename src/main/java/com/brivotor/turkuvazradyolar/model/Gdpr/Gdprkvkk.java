package com.brivotor.turkuvazradyolar.model.Gdpr;

/**
 * KVKK (the Turkish data protection law) settings, under the same keys as the GDPR settings.
 */
public class Gdprkvkk extends Gdpr {
}
