package com.dalvelio.ess.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/** Salary statement, tax certificate, benefits and total rewards. */
final class PayRoutes {

    private static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT",
            "NOV", "DEC"};

    private PayRoutes() {
    }

    static void register() {
        // Salary_Activity.SalaryFetchTask
        StubServer.route("qn1vrt6dGMHEX1631wgXnU80iJ1hOE0cZdZT3dwxjWs9NKvBiGImGAgH$2BmG4rNc8", PayRoutes::statement);
        // TaxCertificateActivity.FetchTaxDataTask
        StubServer.route("EmpTax", PayRoutes::tax);
        // ActivityTotalRewardSystem.FetchRewardsTask
        StubServer.route("C2EgiI8d$2FLVflrm$2FJv6gem$2FJ6qFhqHLbWNzh8oU5kOWS8RSTudYZLJk2mnkzu0$2BW", PayRoutes::rewards);
        // ActivityBenefits.FetchBenefitsTask
        StubServer.route("C2EgiI8d$2FLVflrm$2FJv6gepgwsQgZUbAbTLMoPRZlBlkDXV4OsRizts8l5$2FrnuZlG", PayRoutes::benefits);
    }

    private static JSONObject pay() throws Exception {
        return StubServer.state().getJSONObject("pay");
    }

    private static JSONObject person(String id) throws Exception {
        JSONObject person = pay().getJSONObject("people").optJSONObject(id);
        return person != null ? person : new JSONObject();
    }

    /**
     * The statement at SequenceNo (1 the oldest, "0" the newest): its wage lines after the gross (101), deductions
     * (110) and payment (559) computed from them, and the GPF balance. A number past either end gives no SequenceNo.
     */
    private static void statement(Exchange exchange) throws Exception {
        String id = exchange.decoded("PNo");
        JSONObject employee = id == null ? null : StubServer.employee(id);
        if (employee == null) {
            exchange.d(new JSONObject().put("PNo", "3"));
            return;
        }
        JSONArray statements = pay().getJSONObject("statements").optJSONArray(id);
        int count = statements == null ? 0 : statements.length();
        int sequence = Integer.parseInt(exchange.decoded("SequenceNo"));
        if (sequence == 0) {
            sequence = count;
        }
        JSONArray detail = new JSONArray();
        if (sequence > count || (sequence < 1 && count > 0)) {
            exchange.d(new JSONObject().put("SequenceNo", "").put("SalaryDetail", detail));
            return;
        }
        JSONObject person = person(id);
        JSONObject answer = new JSONObject().put("SequenceNo", String.valueOf(sequence))
                .put("Name", employee.getString("FullName")).put("Designation", employee.getString("designation"))
                .put("CostCenter", person.optString("CostCenter")).put("EmpGroup", person.optString("EmpGroup"))
                .put("EmpSubgroup", person.optString("EmpSubgroup")).put("SalaryDetail", detail);
        if (sequence > 0) {
            JSONObject statement = statements.getJSONObject(sequence - 1);
            JSONArray earnings = statement.getJSONArray("earnings");
            JSONArray deductions = statement.getJSONArray("deductions");
            BigDecimal gross = sum(earnings);
            BigDecimal deducted = sum(deductions);
            String payDate = statement.getString("PayDate");
            detail.put(line("101", "Gross Pay", gross).put("PayDate", payDate))
                    .put(line("110", "Deductions", deducted))
                    .put(line("559", "Payment", gross.add(deducted)));
            lines(detail, earnings);
            lines(detail, deductions);
            detail.put(line("GPF", "GPF Balance", new BigDecimal(statement.getString("GPFBalance"))));
        }
        exchange.d(answer);
    }

    private static BigDecimal sum(JSONArray lines) throws Exception {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (int i = 0; i < lines.length(); i++) {
            sum = sum.add(new BigDecimal(lines.getJSONArray(i).getString(2)));
        }
        return sum;
    }

    private static void lines(JSONArray detail, JSONArray lines) throws Exception {
        for (int i = 0; i < lines.length(); i++) {
            JSONArray line = lines.getJSONArray(i);
            detail.put(line(line.getString(0), line.getString(1), new BigDecimal(line.getString(2))));
        }
    }

    private static JSONObject line(String wageType, String text, BigDecimal amount) throws Exception {
        return new JSONObject().put("WageType", wageType).put("DetailText", text).put("Amount", amount.toPlainString());
    }

    /**
     * The tax rows of the months from startDate to endDate (d.M.yyyy), one row a pay text with an amount a calendar
     * month. The request names no employee, so the rows are those of the employee the data names.
     */
    private static void tax(Exchange exchange) throws Exception {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("d.M.yyyy");
        YearMonth from, to;
        try {
            from = YearMonth.from(LocalDate.parse(String.valueOf(exchange.field("startDate")), format));
            to = YearMonth.from(LocalDate.parse(String.valueOf(exchange.field("endDate")), format));
        } catch (DateTimeParseException e) {
            exchange.d("");
            return;
        }
        JSONObject tax = pay().getJSONObject("tax");
        String id = tax.getString("employee");
        JSONObject employee = StubServer.employee(id);
        JSONArray columns = tax.getJSONArray("columns");
        BigDecimal[][] amounts = new BigDecimal[columns.length()][12];
        for (BigDecimal[] row : amounts) {
            java.util.Arrays.fill(row, BigDecimal.ZERO.setScale(2));
        }
        JSONObject months = tax.getJSONObject("months");
        for (java.util.Iterator<String> keys = months.keys(); keys.hasNext(); ) {
            String key = keys.next();
            YearMonth month = YearMonth.parse(key);
            if (month.isBefore(from) || month.isAfter(to)) {
                continue;
            }
            for (int c = 0; c < columns.length(); c++) {
                int m = month.getMonthValue() - 1;
                amounts[c][m] = amounts[c][m].add(new BigDecimal(months.getJSONArray(key).getString(c)));
            }
        }
        JSONArray payments = new JSONArray();
        for (int c = 0; c < columns.length(); c++) {
            JSONObject row = new JSONObject().put("EMPNO", id).put("PAYNUMBER", String.valueOf(c + 1))
                    .put("PAYTEXT", columns.getString(c));
            for (int m = 0; m < 12; m++) {
                row.put(MONTHS[m] + "AMT", amounts[c][m].toPlainString());
            }
            payments.put(row);
        }
        JSONObject info = new JSONObject().put("EMPNO", id).put("EMPNAME", employee.getString("FullName"))
                .put("EMPDESIG", employee.getString("designation"))
                .put("EMPBPST", person(id).optString("EmpSubgroup"));
        exchange.d(new JSONObject().put("EMP_INFO", info).put("ITAB_PAYMENTS", payments));
    }

    /** The employee's reward package by section, and their scale; nothing for an unknown PNo and Email. */
    private static void rewards(Exchange exchange) throws Exception {
        String id = exchange.decoded("PNo");
        JSONObject employee = id == null ? null : StubServer.employee(id);
        JSONObject sections = pay().getJSONObject("rewards").optJSONObject(id);
        JSONObject answer = new JSONObject();
        if (employee == null || sections == null || !employee.getString("email").equals(exchange.decoded("Email"))) {
            exchange.d(answer);
            return;
        }
        answer.put("EmpSubgroup", person(id).optString("EmpSubgroup"));
        for (java.util.Iterator<String> names = sections.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONArray rows = new JSONArray();
            JSONArray section = sections.getJSONArray(name);
            for (int i = 0; i < section.length(); i++) {
                rows.put(new JSONObject().put("WageName", section.getJSONArray(i).getString(0))
                        .put("Amount", section.getJSONArray(i).getString(1)));
            }
            answer.put(name, rows);
        }
        exchange.d(answer);
    }

    /** The benefits of the pay scale bps_scale, as a one-element array; an empty array for an unknown scale. */
    private static void benefits(Exchange exchange) throws Exception {
        JSONObject benefits = pay().getJSONObject("benefits").optJSONObject(String.valueOf(exchange.decoded("bps_scale")));
        exchange.d(benefits == null ? new JSONArray() : new JSONArray().put(benefits));
    }
}
