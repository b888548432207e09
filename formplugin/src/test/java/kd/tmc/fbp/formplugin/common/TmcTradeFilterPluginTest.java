/*
 * Drives TmcTradeFilterPlugin in a ListView over an in-memory store. The store is seeded with two
 * orgs, two currencies, two finance-org types, two bank categories, four institutions, four bank
 * accounts and one transaction detail per account. Each test opens a list and may run searches
 * through the filter container. It then asserts the combo options with their defaults, the listed
 * row ids, or the ids that an F7 lookup's filters admit. setUp clears the store first, so every
 * test starts from the same records.
 */
package kd.tmc.fbp.formplugin.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TmcTradeFilterPluginTest {
    /**
     * Id of the bd_finorgtype record numbered bank; options() prints it as BANK.
     */
    private static final String BANK = "615763944224700416";
    /**
     * Id of the bd_finorgtype record numbered trdpartpay; options() prints it as TRD.
     */
    private static final String TRD = "622211932153277440";
    /**
     * The list built by open(); options, rows and search all read or drive this same view, so open
     * must run before them.
     */
    private ListView view;

    /**
     * Saves one record with the given id from name/value pairs; a long[] value is not set by its
     * key but becomes one currency entry row per element.
     */
    private static void save(String entity, long id, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        obj.set("id", id);
        for (int i = 0; i < values.length; i += 2) {
            if (values[i + 1] instanceof long[]) {
                for (long c : (long[]) values[i + 1]) {
                    obj.getDynamicObjectCollection("currency").addNew().set("fbasedataid", c);
                }
            } else {
                obj.set((String) values[i], values[i + 1]);
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    @BeforeEach
    public void setUp() {
        // Starts each test from an empty store so the fixed ids below do not clash with earlier
        // runs.
        EntityStore.clear();
        // Org 100 is the login org, which the first test shows preset as the company default.
        RequestContext.get().setOrgId(100L);
        save("bos_org", 100L, "name", "Org A");
        save("bos_org", 200L, "name", "Org B");
        save("bd_currency", 1L, "name", "CNY");
        save("bd_currency", 2L, "name", "USD");
        save("bd_finorgtype", Long.parseLong(BANK), "number", "bank", "enable", "1");
        save("bd_finorgtype", Long.parseLong(TRD), "number", "trdpartpay", "enable", "1");
        save("bd_bankcgsetting", 11L, "name", "ICBC");
        save("bd_bankcgsetting", 12L, "name", "BOC");
        save("bd_finorginfo", 21L, "name", "ICBC Branch", "bank_cate", 11L, "finorgtype", Long.parseLong(BANK));
        save("bd_finorginfo", 22L, "name", "BOC Branch", "bank_cate", 12L, "finorgtype", Long.parseLong(BANK));
        save("bd_finorginfo", 23L, "name", "Pay Co", "finorgtype", Long.parseLong(TRD));
        // Institution 24 is a bank branch marked virtual; account 34 at it is the one kept out of
        // options and lookups.
        save("bd_finorginfo", 24L, "name", "Virtual", "bank_cate", 11L, "finorgtype", Long.parseLong(BANK), "isvirtual", true);
        // Each row is account id, company, institution, then one or more currency ids; {33, 200,
        // 22, 1, 2} is account 33 of org 200 at BOC Branch, holding currencies 1 and 2.
        long[][] accts = {{31, 100, 21, 1}, {32, 100, 23, 2}, {33, 200, 22, 1, 2}, {34, 100, 24, 1}};
        for (long[] a : accts) {
            // Only account 34 is virtual; copyOfRange hands the currency tail to save as a long[],
            // so it becomes entry rows.
            save("bd_accountbanks", a[0], "company", a[1], "bank", a[2], "bankaccountnumber", "N" + a[0],
                    "isvirtual", a[0] == 34, "currency", Arrays.copyOfRange(a, 3, a.length));
            // Detail id is the account id plus 10 (41 for account 31) and carries the account's
            // first currency.
            save("bei_transdetail", a[0] + 10, "company", a[1], "accountbank", a[0], "currency", a[3]);
        }
    }

    private static final String[] COLUMNS = {"company.name", "financialtype.name", "bank.bank_cate.name", "accountbank.bankaccountnumber", "currency.name"};

    /**
     * Builds one common filter column per name; company columns get options 100 and 200, type
     * columns four type ids, the rest none, and the plugin then reworks them during open.
     */
    private ListView open(String entity, ListShowParameter parameter, String... names) {
        view = new ListView(entity, entity, parameter, new TmcTradeFilterPlugin());
        List<FilterColumn> columns = new ArrayList<>();
        for (String name : names) {
            CommonFilterColumn column = new CommonFilterColumn(name);
            for (String value : name.startsWith("company") ? new String[]{"100", "200"}
                    : name.startsWith("financialtype") ? new String[]{BANK, "615764075489639424", TRD, "630840871381746688"} : new String[0]) {
                column.getComboItems().add(new ComboItem(new LocaleString(value), value));
            }
            columns.add(column);
        }
        ((FilterContainer) view.getControl("filtercontainerap")).setColumns(columns.toArray(new FilterColumn[0]));
        return (ListView) view.open();
    }

    /**
     * Prints each column as comma-joined option values followed by its default values, such as
     * 100,200[100], joined by spaces, with the two type ids shortened.
     */
    private String options() {
        return ((FilterContainer) view.getControl("filtercontainerap")).getColumns().stream().map(c -> (CommonFilterColumn) c)
                .map(c -> c.getComboItems().stream().map(ComboItem::getValue).collect(Collectors.joining(",")) + c.getDefaultValues())
                .collect(Collectors.joining(" ")).replace(BANK, "BANK").replace(TRD, "TRD");
    }

    private List<Object> rows() {
        return ((BillList) view.getControl("billlistap")).getRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
    }

    /**
     * The i-th value goes to the i-th of company, type, category and account id, as a one-element
     * list; current is handed to view.search along with the filter.
     */
    private void search(String current, String... values) {
        Map<String, List<Object>> filter = new LinkedHashMap<>();
        // Only four fields are mapped, so a call may pass at most four values.
        String[] fields = {"company.id", "financialtype.id", "bank.bank_cate.id", "accountbank.id"};
        for (int i = 0; i < values.length; i++) {
            filter.put(fields[i], new ArrayList<>(Arrays.asList(values[i])));
        }
        view.search(current, filter);
    }

    /** Login company and first type by default, options from its non-virtual accounts, list of those; a company search narrows again. */
    @Test
    public void defaultsOptionsAndSearchByCompany() {
        // Org 100 has accounts 31 (BANK, category 11), 32 (TRD) and virtual 34, so BANK narrows to
        // category 11, account 31 and currency 1, and the list shows detail 41.
        open("bei_transdetail", null, COLUMNS);
        assertEquals("100,200[100] BANK,TRD[BANK] 11[11] 31[31] 1[1]", options());
        assertEquals(Arrays.asList(41L), rows());
        // Org 200 has only account 33 at BOC Branch (category 12), so type options shrink to BANK
        // and currency offers 1 and 2, with 1 preset.
        search("company.id", "200", BANK);
        assertEquals("100,200[200] BANK[BANK] 12[12] 33[33] 1,2[1]", options());
        assertEquals(Arrays.asList(43L), rows());
    }

    /** A new type clears category and account; categories of a non-bank type are its institutions and filter by bank. */
    @Test
    public void typeChangeClearsDependentsAndCategoryBecomesBank() {
        open("bei_transdetail", null, COLUMNS);
        // Switching to TRD drops the stale category 11 and account 31: org 100's only TRD account
        // is 32 at Pay Co, so the category option becomes institution 23 and currency 2.
        search("financialtype.id", "100", TRD, "11", "31");
        assertEquals("100,200[100] BANK,TRD[TRD] 23[23] 32[32] 2[2]", options());
        assertEquals(Arrays.asList(42L), rows());
        // Category value 23 is an institution, so it filters by bank; detail 42 of account 32
        // stays listed even though account 31 is passed.
        search("bank.bank_cate.id", "100", TRD, "23", "31");
        assertEquals(Arrays.asList(42L), rows());
        // After a category change, the account control filter is left empty.
        assertEquals("[]", view.getControlFilters().getFilter("accountbank.id").toString());
    }

    /** Lookups of account, category, bank and type are narrowed by the chosen company, category and type. */
    @Test
    public void lookupsNarrowedByChosenValues() {
        open("bei_transdetail", null, COLUMNS);
        // Only account 31 is offered: it is org 100's non-virtual BANK account.
        assertEquals("[31]", ids("bd_accountbanks", view.filterF7("accountbank.id")));
        assertEquals("[11]", ids("bd_bankcgsetting", view.filterF7("bank.bank_cate.id")));
        // Institutions 21 to 23 are offered; virtual 24 is not.
        assertEquals("[21, 22, 23]", ids("bd_finorginfo", view.filterF7("bank.id")));
        assertEquals("[" + BANK + ", " + TRD + "]", ids("bd_finorgtype", view.filterF7("financialtype.id")));
        search("financialtype.id", "100", TRD);
        // Under TRD the category lookup switches its entity to the institutions and offers only
        // 23, the institution of account 32.
        BeforeFilterF7SelectEvent category = view.filterF7("bank.bank_cate.id");
        assertEquals("bd_finorginfo", category.getRefEntityId());
        assertEquals("[23]", ids("bd_finorginfo", category));
    }

    /** Company 不限 and no type chosen: the category lookup takes the accounts of the user's authorized companies. */
    @Test
    public void categoryLookupForAnyCompany() {
        // The current user is authorized for org 200 only.
        save("perm_userorg", 1L, "user", RequestContext.get().getCurrUserId(), "org", 200L);
        open("bei_transdetail", null, "company.name", "bank.bank_cate.name");
        // The company is searched with no concrete org, so the lookup falls back to the authorized
        // org's account 33, category 12.
        search("company.id", "");
        assertEquals("[12]", ids("bd_bankcgsetting", view.filterF7("bank.bank_cate.id")));
    }

    /**
     * Ids of the entity records the lookup's filters admit, ordered by id, printed as a list.
     */
    private static String ids(String entity, BeforeFilterF7SelectEvent e) {
        return QueryServiceHelper.query(entity, "id", e.getQfilters().toArray(new QFilter[0]), "id").stream()
                .map(r -> r.get("id")).collect(Collectors.toList()).toString();
    }

    /** On other trade lists a category value that is a bank filters by bank, also inside nested filters; virtual-account bills stay out. */
    @Test
    public void categoryValuesOfBanksAndVirtualAccounts() {
        // Bill 51 is at institution 23 on account 32, bill 52 at 21 on account 31, and bill 53 at
        // 23 on virtual account 34.
        save("cas_paybill", 51L, "company", 100L, "accountbank", 32L, "bank", 23L);
        save("cas_paybill", 52L, "company", 100L, "accountbank", 31L, "bank", 21L);
        save("cas_paybill", 53L, "company", 100L, "accountbank", 34L, "bank", 23L);
        ListShowParameter parameter = new ListShowParameter();
        // The category filter holds institution id 23, so only bill 51 matches: bill 53 shares the
        // bank but uses a virtual account.
        parameter.getListFilterParameter().getQFilters().add(new QFilter("bank.bank_cate.id", "in", Arrays.asList(23L)));
        open("cas_paybill", parameter);
        assertEquals(Arrays.asList(51L), rows());
        // The same condition nested inside an and with the company still yields only 51.
        parameter.getListFilterParameter().getQFilters().set(0, new QFilter("company.id", "=", 100L).and("bank.bank_cate.id", "in", Arrays.asList(23L)));
        view.refresh();
        assertEquals(Arrays.asList(51L), rows());
    }
}
