package fr.belmerix.gind.gov.models_gov;

import jakarta.xml.bind.annotation.XmlRegistry;

/** Stand-in for the governance model's JAXB object factory, which the older GisResource names. */
@XmlRegistry
public class ObjectFactory {
}
