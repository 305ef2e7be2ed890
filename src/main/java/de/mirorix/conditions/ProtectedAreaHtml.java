/*
 * Builds HTML fragments for protected areas through static helpers that keep no state.
 * protectedAreaIcon returns an image tag that needs no other files. restrictionsAndRulesHtml turns
 * the restrictions and rules of a RegionDescription into headed, color-coded paragraphs.
 * RegionPage places the icon after the title and the fragment in its restrictionsAndRules block.
 */
package de.mirorix.conditions;

import android.content.Context;
import android.text.TextUtils;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.objects.Property;
import de.mirorix.objects.ProtectedArea;
import de.mirorix.objects.RegionDescription;

public class ProtectedAreaHtml {

  /**
   * HTML Code for the icon that marks a protected area
   * 
   * @return the Html image tag of the protected area icon
   */
  public static String protectedAreaIcon() {
    // The PNG is embedded as a base64 data URI, so the tag renders without any file or asset
    // lookup. The fixed 25px height and middle alignment let it sit inline next to a title.
    return "<img style=\"height: 25px; vertical-align:middle;\" alt=\"\" src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAJYAAACWCAYAAAA8AXHiAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAABsVJREFUeNrsnctRI1cUQJ8o7wdnIEcwEAEiAkZeeoMUARABowgEESA2XnpEBIgIkCMYOQORgfuKK7tHY4/U3e//zqnqYpgqoD9H9973bWMAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAKAtPW5Be3797cNx9eVEv+3rseVjdRx3/BPL6nirfb/W/9vwx+9vC8RKV56tMIPq+KAi7UoUmpUeIt6fNQFXlXwrxIpDooFGmxP9dw4sVDyRbukj0vUQaSPPmX7tF3T5Sz1eRDzbka1XoEwSiS5VpBPi9DeiSSR7shHReoXIJJHoqjo+FRaV2iI12rw67ivJloj1vVCjWnSC9g2DSSXYrGixtAvgWoUiOtlNleNDI9hPGQolKe8YD6wj9ei0Os6LEauSSoS6RSj3KbGIVFgJJbXTAynPeSEvNdZd9jWWpr0HbeWBO+ZaV62zbxVWUn1SqUh7bqOUCDVv+wt6iUk11QId3LGojmGbKJWcWJr6ng095a6RWuqzjV/US0CqE5WK1Oc29d007QRNViyk8ibVeduhm+TE0uGYB557elJFK5a2/L7w3J2y1CJ95eKX9yKUivTnJ1Kdupxd2otMqn715bUQqVa1469aU7+O3IcL894RfGxRKifpL0qxMu5S2M4/f9mKtG8inZYCl8bNyMKpa6mEmAahp5lItVCJNlN/D003Gq1Hxu10n7EPqaKJWIkX6zLsIYsUFm2m9OpA+qVK5ZK76vxufN2UXgRSSQr8mlBdJZ/4p7Yi1a57G50GPqJoda7nPm9SDKlwGrlU2/nfkt7mXcbQAs1ulfMd+r5pQSOWpoHnSFtsG5m6jPDv1E+3llt3hzK0cQ2pRazbyCLTrDoebRW4NaFGga7pLoRUQcXSaDWIQKi5yjS3fG23ga9Pou4k1B8PGbFCRiuJTvcSoWz2PkciVL1rYR3qjwepsXTY5jXQp/hRU8Q6U6G8dy3EFLGuQqQFm/ONIhUqeAoMLZavRRDblGc7QoUuyn/ETcgUGCwVeuxlv9MoZVMo6SqYRiqU4L0jNKaIdeH65mrhurL8gfhs4l9lPYnlREKI5SoNrjQNzC0LJfVTCotiZzFtHelVLG0NuvjEu0h7fRVqYNJgEtPJ+I5Yth9Sox1QMkt7u9FqVbJYH21+Qm2tgUsw7e3yGNsJ+RbLxkQ++WQObUYpbe1J90GKq6wXMW7LfZSYWDNjeWqtdn98Neku3X+M8aS89WN1HMaxvlI3kx1r1tU9+TnGE/OZCtsWwtYL9Ix2rLmP9cR8itUmDbbenynjKLVbGhQvVtPoYHWEPsN9taLrYgjZKjyUsa16KoHxvezSYIxidd5J7j8aDDLg3c9MqoWv9YEpdDecHSDVuUWpPmsrNDephEnsJxhLxLK2n4CmPolSA5Mni5jfUxgiYvmQattXlqtUSUSrGMSyKdUo49SXVLTyLdbSoVQPpozd/yapnKjPGuvNtlSF7aY8TyVahUyFQwtSbeupUrbovknpZEOINe76ydNe9GdTzjt0ou5lDy2W3JjOa/u0SJfuhFL2KF2nFq1811jzroPJ2ul5a8piEsM6waYk8y4dbfmNCpNK9iv9JcUTP0KqqBmneuI9pIqW4Bt7ZBuxCpZq09BJ+QJ6SBUl5yl1hiYjVuFSWV8viVhIJV0ywxwu5Cgyqa4LlmqZcisw2ohV+PsJl1pXrRHLrlQDE+d+7z7w8jau4sQq/P2ETnbLKV4snU+V+6zPYtJfTMX7c6FSzXKWKmjEKrRbQUSSfqq73C801AsEpFth2vDHtusNU913YWEcbLqLWN8W6023M/qnHtG6TOS6SESylXHw8gLE6l6s/29zfEeyQWQtSxHqvoS0F4NYX1pEmYPft1d7o5iIFmqRhZzrU2kRKphYLeuqTnOSaqKdqWguItpa6yd5ne8855ZedGLpnumvDR+svAH+1EEqPqlJtt2opH9Ael6bfxfdvmiqW+bYuZmSWM+m2X4K8hBPS2lB5ciRB6muTfNNOiZIRcSynQKjeYMVxBuxpg2lkhQ45LEQsfa1yJpOhRmGeus6pBOxmnYtLJAKsfZFq5Fp1kG52dSWx4FY+2i6vwKtQGqsg6JVk7nr1jtCIc+I1TRa3fAYEOuQaNVv8COz1Ff8gp+Iddm0tuIRUGPti1ZNJ/BJtKIlSMTaS9N5VkQrxLLOjO4FxDpYFvPe0Um0AntiaQQaHyAX0QqxGsslY33S2fmjMb97bjutwq6txCvzPsmvb96n9U4YaAYAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAIAw/C3AAJQ1rG3HF2YLAAAAAElFTkSuQmCC\" />";
  }

  /**
   * Returns an empty string when the region is not a protected area or has neither restrictions
   * nor rules, so callers can insert the result without checking first. Each section is emitted
   * only when its has-check passes, giving zero, one or two headed paragraphs.
   */
  public static String restrictionsAndRulesHtml(Context context, RegionDescription regionDescription) {
    StringBuilder html = new StringBuilder();
    if (regionDescription.isProtectedArea()) {
      ProtectedArea protectedArea = regionDescription.getProtectedArea();
      if (protectedArea.hasRestrictions()) {
        // The heading text comes from localized resources and is not HTML-encoded, unlike the list
        // items below.
        html.append("<h3>" + context.getString(R.string.Verbote) + "</h3>");
        html.append("<p style=\"color:#ff0000;\">");
        for (String restriction : protectedArea.getRestrictions()) {
          // Each restriction is HTML-encoded and followed by a line break inside the red
          // paragraph. String.valueOf turns a null entry into the text "null" rather than failing.
          // For restrictions "A" and "B<C" the paragraph holds A<br />B&lt;C<br />.
          html.append(TextUtils.htmlEncode(String.valueOf(restriction)) + "<br />");
        }
        html.append("</p>");
      }
      if (protectedArea.hasRules()) {
        html.append("<h3>" + context.getString(R.string.Regeln) + "</h3>");
        html.append("<p style=\"color:#f37e1a;\">");
        // Rules are Property objects. Only their text is shown, encoded the same way, in an orange
        // paragraph.
        for (Property rule : protectedArea.getRules()) {
          html.append(TextUtils.htmlEncode(String.valueOf(rule.getText())) + "<br />");
        }
        html.append("</p>");
      }
    }
    return html.toString();
  }

}
