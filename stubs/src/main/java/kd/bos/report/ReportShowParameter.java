/* Stand-in for the platform (kd.bos): the show parameter of a report form (form id, app id, ... as a form has). */
package kd.bos.report;

import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {
}
