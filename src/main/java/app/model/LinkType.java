package app.model;

/**
 * Seven link kinds, among them video, PDF, image and proportion links.
 */
public enum LinkType {
    videoLink, pdfLink, imageLink, proportionLink, plottingLink, parameterLink, phygital
}
