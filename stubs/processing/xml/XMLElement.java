// Stand-in for Processing 1.x's processing.xml.XMLElement, which no registry serves: only what the
// sketch calls, handed on to processing.data.XML of Processing 2.2.1.
package processing.xml;

import processing.core.PApplet;
import processing.data.XML;

public class XMLElement {
  XML xml;

  // Loads the document at this URL or file.
  public XMLElement(PApplet parent, String filename) {
    this(parent.loadXML(filename));
  }

  XMLElement(XML xml) {
    this.xml = xml;
  }

  // The elements at a path such as "channel/item/title", below this one.
  public XMLElement[] getChildren(String path) {
    XML[] children = xml.getChildren(path);
    XMLElement[] elements = new XMLElement[children.length];
    for (int i = 0; i < children.length; i++) {
      elements[i] = new XMLElement(children[i]);
    }
    return elements;
  }

  public String getContent() {
    return xml.getContent();
  }
}
