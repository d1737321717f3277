<?xml version="1.0" encoding="UTF-8"?>
<!--
  HTML test report: turns testExecs.xml into one index.html, written with the redirect extension
  into the directory that the reports carry as their property outHTML.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:redirect="http://xml.apache.org/xalan/redirect" extension-element-prefixes="redirect">

  <xsl:output method="html" indent="yes"/>

  <xsl:template match="/test_execs">
    <xsl:variable name="dir" select="test_exec[1]/properties/property[@name='outHTML']/@value"/>
    <redirect:write file="{$dir}/index.html">
      <html>
        <head><title>Test report</title></head>
        <body>
          <h1>Test report</h1>
          <xsl:for-each select="test_exec">
            <h2>
              Suite <xsl:value-of select="@suitename"/> of
              <xsl:if test="@package != ''"><xsl:value-of select="@package"/>.</xsl:if>
              <xsl:value-of select="@classname"/>
            </h2>
            <p>
              <xsl:value-of select="@date"/>:
              <xsl:value-of select="count(testcase/testunit)"/> units,
              <xsl:value-of select="count(testcase/testunit[*])"/> failed
            </p>
            <table border="1">
              <tr><th>Case</th><th>Unit</th><th>Time</th><th>Type</th><th>Problem</th></tr>
              <xsl:for-each select="testcase/testunit">
                <tr>
                  <td><xsl:value-of select="../@name"/></td>
                  <td><xsl:value-of select="@name"/></td>
                  <td><xsl:value-of select="@time"/></td>
                  <td><xsl:value-of select="@type"/></td>
                  <td>
                    <xsl:for-each select="*">
                      <xsl:value-of select="name()"/> (<xsl:value-of select="@type"/>):
                      <xsl:value-of select="."/>
                    </xsl:for-each>
                  </td>
                </tr>
              </xsl:for-each>
            </table>
          </xsl:for-each>
        </body>
      </html>
    </redirect:write>
  </xsl:template>

</xsl:stylesheet>
